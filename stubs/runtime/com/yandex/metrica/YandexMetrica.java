/*
 * Stand-in for Yandex AppMetrica's YandexMetrica (com.yandex.android:mobmetricalib). Sessions and
 * events are written to the Android log instead of being sent.
 */
package com.yandex.metrica;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void onResumeActivity(Activity activity) {
        Log.i(TAG, "resume " + name(activity));
    }

    public static void onPauseActivity(Activity activity) {
        Log.i(TAG, "pause " + name(activity));
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "event " + eventName + (attributes != null ? " " + attributes : ""));
    }

    private static String name(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }
}
