/*
 * Shows an alert dialog with fixed title, message and OK button, then restyles its message view;
 * the OK listener only cancels the dialog, so nothing else happens on confirmation.
 */
package org.evrania.business.main.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.evrania.business.main.ui.R;

/**
 * Класс реализовывающий AlertDialogBuilder, необходимый для отображения заранее заготовленного текста.
 */

public class AlertDialogExcerpt {

    public static void showExcerpt(@NonNull Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // show() has to run before buildMessage, because the dialog creates its message TextView
        // when it is shown, not when the builder is configured.
        AlertDialog dialog = builder
                .setMessage(R.string.waiting_for_notification_about_excerpt)
                .setPositiveButton(R.string.excerpt_ok, handleAndGetDialogListener())
                .setTitle(context.getString(R.string.ordering_requested)).show();
                buildMessage(dialog);
    }

    private static void buildMessage(AlertDialog dialog) {

        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        // Padding is in raw pixels (left 30, top 15, right 0, bottom 70); setTextSize(17) uses
        // scaled pixels, the TextView default unit.
        textView.setPadding(30, 15, 0, 70);
        textView.setTextSize(17);
        textView.setTextColor(Color.GRAY);
    }

    private static DialogInterface.OnClickListener    handleAndGetDialogListener() {

        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only a positive button is attached, so any other button code reaches the empty
                // default branch.
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }

            }
        };
    }
}
