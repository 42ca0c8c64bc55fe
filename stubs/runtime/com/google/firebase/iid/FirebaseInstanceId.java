/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (firebase-iid, the pre-17.1 API the app
 * calls). Instead of registering with Google's servers, it makes one random token per install
 * and keeps it in the app's private preferences.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    /**
     * Where the token is kept; FirebaseInitProvider reads the same file to tell a new install.
     */
    public static final String STORE = "com.google.firebase.iid";
    public static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    /**
     * Null-safe: before FirebaseApp is initialised getToken() returns null.
     */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            Context context;
            try {
                context = FirebaseApp.getInstance().getApplicationContext();
            } catch (IllegalStateException e) {
                return new FirebaseInstanceId(null);
            }
            instance = new FirebaseInstanceId(context);
        }
        return instance;
    }

    /**
     * The install's token, made on first use and kept from then on; null without a context.
     */
    public String getToken() {
        if (context == null) {
            return null;
        }
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
            String token = store.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                store.edit().putString(KEY_TOKEN, token).commit();
            }
            return token;
        }
    }
}
