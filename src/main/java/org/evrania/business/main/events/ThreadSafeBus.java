package org.evrania.business.main.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Класс для потокобезопасной рассылки уведомлений
 */
public class ThreadSafeBus extends Bus {

    /**
     * Bound to the main looper, so queued events run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts always go to the shared EventBus bus, not to this instance, so subscribers register
     * there.
     */
    @Override
    public void post(Object event) {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Если вызов слушателей уже происходит в главном потоке,
            // то отправку событий производим немедленно
            // иначе ставим постановку события в очередь к обработчику
            EventBus.getBus().post(event);
        } else {
            mHandler.post(() -> EventBus.getBus().post(event));
        }
    }

}
