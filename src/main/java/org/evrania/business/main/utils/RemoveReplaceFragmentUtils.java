/*
 * In one transaction, hides the fragment in R.id.container and replaces it with the given one
 * under tag. The transaction goes on the back stack, so Back reverses it.
 */
package org.evrania.business.main.utils;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.evrania.business.main.ui.R;

public class RemoveReplaceFragmentUtils {

    public static void replaceRemove(AppCompatActivity activity, Fragment fragment, String tag) {
        activity.getSupportFragmentManager()
                .beginTransaction()
                .hide(activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .replace(R.id.container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

}
