/*
 * Holds one process-wide Otto Bus, created at class load and returned by getBus.
 */
package org.evrania.business.main.events;

import com.squareup.otto.Bus;

public class EventBus {

    private static Bus bus = new Bus();

    public static Bus getBus() {
        return bus;
    }
}
