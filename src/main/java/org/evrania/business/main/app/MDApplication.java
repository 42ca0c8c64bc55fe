package org.evrania.business.main.app;

import android.app.Application;
import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Приложение: хранит контекст приложения, экземпляр Firebase Analytics и общий
 * кэш значений в памяти (тег текущего фрагмента, id сохраняемого счёта и т.п.).
 */
public class MDApplication extends Application {

    private static Context context;
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * HashMap accepts null values; some callers store null (e.g. the calendar tile's tag).
     */
    private static final Map<String, Object> cache = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static Context getContext() {
        return context;
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        return firebaseAnalytics;
    }

    public static Map<String, Object> getCache() {
        return cache;
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static Object getKeyCache(String key) {
        return cache.get(key);
    }
}
