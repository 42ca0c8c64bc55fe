/*
 * Copies a string to the system clipboard as plain text labelled "message", replacing whatever
 * primary clip was there before.
 */
package org.evrania.business.main.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;

/**
 * Класс реализовывающий работу с буфером обмена.
 */

public class ClipboardUtils {

    public static void copy(String message, Activity activity) {

        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
        ClipData clipData;
        clipData = ClipData.newPlainText("message", message);
        clipboardManager.setPrimaryClip(clipData);

    }

}
