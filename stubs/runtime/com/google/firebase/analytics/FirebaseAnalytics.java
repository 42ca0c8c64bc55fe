/*
 * Stand-in for Google Analytics for Firebase's FirebaseAnalytics (firebase-analytics). Events are
 * written to the Android log instead of being uploaded.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("event ").append(name);
        if (params != null) {
            text.append(' ').append('{');
            boolean first = true;
            for (String key : params.keySet()) {
                if (!first) {
                    text.append(", ");
                }
                text.append(key).append('=').append(params.get(key));
                first = false;
            }
            text.append('}');
        }
        Log.i(TAG, text.toString());
    }
}
