/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService (firebase-iid, pre-17.1). The app
 * subclasses it and overrides onTokenRefresh(). As in the library, an Intent with the action
 * "com.google.firebase.INSTANCE_ID_EVENT" makes it call onTokenRefresh() on a worker thread,
 * after which the service stops itself.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A fresh thread per event: the app's handler prepares a Looper on the thread it runs on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onTokenRefresh();
                } finally {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        }, "FirebaseInstanceIdService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
