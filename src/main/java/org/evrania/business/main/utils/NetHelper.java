/*
 * Reports whether the device has an active network that is connected, using the application
 * context so callers need no Context.
 */
package org.evrania.business.main.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.evrania.business.main.app.MDApplication;

public class NetHelper {

    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) MDApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        // No active network yields null and counts as offline.
        if (ni == null || !ni.isConnected())
            return false;

        return true;
    }
}
