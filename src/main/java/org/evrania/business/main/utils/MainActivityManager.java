/*
 * Casts an Activity to MainActivity to reach its toolbar; passing any other Activity type throws
 * ClassCastException.
 */
package org.evrania.business.main.utils;

import android.app.Activity;

import org.evrania.business.main.ui.MainActivity;

public class MainActivityManager {

    public static void changeTitle(Activity currentContext, String title) {
        ((MainActivity) currentContext).toolbar.setLogo(null);
        ((MainActivity) currentContext).toolbar.setTitle(title);
    }

    public static MainActivity getField(Activity currentContext) {
        return (MainActivity) currentContext;
    }

}
