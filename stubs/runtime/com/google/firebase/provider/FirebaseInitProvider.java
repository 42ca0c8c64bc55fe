/*
 * Stand-in for Firebase's FirebaseInitProvider (firebase-common), the ContentProvider the
 * library's manifest adds so that Firebase starts with the process, before Application.onCreate.
 * It initialises the FirebaseApp stand-in, and on a new install it makes the Instance ID token and
 * tells the app's "com.google.firebase.INSTANCE_ID_EVENT" service about it, as the library does
 * once a token has been issued. It serves no data.
 */
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {

    private static final String TAG = "FirebaseInitProvider";
    private static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        FirebaseApp.initializeApp(context);

        boolean isNew = !context.getSharedPreferences(FirebaseInstanceId.STORE, Context.MODE_PRIVATE)
                .contains(FirebaseInstanceId.KEY_TOKEN);
        FirebaseInstanceId.getInstance().getToken();
        if (isNew) {
            Intent intent = new Intent(ACTION_INSTANCE_ID_EVENT);
            intent.setPackage(context.getPackageName());
            try {
                context.startService(intent);
            } catch (RuntimeException e) {
                // No service for the action, or starting one is not allowed at this point.
                Log.w(TAG, "token refresh not delivered: " + e);
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
