package org.evrania.business.main.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Класс для отложенной обработки ввода в строку поиска (debounce).
 * Each call to debounce restarts a short quiet period; only the latest text is delivered when it
 * ends. Callbacks run on a background thread, so implementers move view work to the UI thread.
 */

public class BackPressureDebounce {

    /**
     * Quiet period after the last edit before the text is delivered.
     */
    private static final long DELAY_MS = 400;

    /**
     * One daemon thread serves every debouncer, so delivery order follows the edits.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "BackPressureDebounce");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private final CallbackDebounce callback;
    private ScheduledFuture<?> pending;
    /**
     * The last text handed to a callback. The same text is not delivered twice in a row, so
     * clearing an already empty field from callbackClearFieldIfEmpty does not loop.
     */
    private String lastDelivered;

    public BackPressureDebounce(CallbackDebounce callback) {
        this.callback = callback;
    }

    /**
     * Called on every edit. A non-empty text arrives in callbackDebounceListener, an empty one in
     * callbackClearFieldIfEmpty, each after DELAY_MS without further edits.
     */
    public synchronized void debounce(final String text) {
        if (pending != null) {
            pending.cancel(false);
        }
        final String value = text == null ? "" : text;
        pending = EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                deliver(value);
            }
        }, DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void deliver(String text) {
        synchronized (this) {
            if (text.equals(lastDelivered)) {
                return;
            }
            lastDelivered = text;
        }
        if (text.isEmpty()) {
            callback.callbackClearFieldIfEmpty();
        } else {
            callback.callbackDebounceListener(text);
        }
    }

    public interface CallbackDebounce {

        void callbackDebounceListener(String text);

        void callbackClearFieldIfEmpty();
    }

}
