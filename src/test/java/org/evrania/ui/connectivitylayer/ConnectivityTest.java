/*
 * Checks under Robolectric that an init request sent through Connectivity gets an answer back to a
 * listener registered for model-init messages, and that this answer reports no authenticated user.
 * The business logic is started on the same application before the request goes out. The main
 * looper is then advanced, because the answer is posted there with a delay.
 */
package org.evrania.ui.connectivitylayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.evrania.bl.BusinessLogic;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Test
    public void initRequestIsAnsweredThroughThePeer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started before the request so that the business logic's receiver is already registered
        // with LocalBroadcastManager for every request action.
        BusinessLogic.start(app);
        Connectivity connectivity = Connectivity.getConnectivity();
        connectivity.setContext(app);
        // One-element array so that the anonymous listener can store the answer in a local that
        // the test reads afterwards.
        final Types.ModelInit[] answer = new Types.ModelInit[1];
        connectivity.addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelInit,
                new BaseReceiver() {
                    @Override
                    protected void onComplete(Object model) {
                        answer[0] = (Types.ModelInit) model;
                    }
                });

        connectivity.sendRequestInit("1", "token");
        // The answer is posted 100 ms later on the main looper, so idling it for one second runs
        // that post before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Null here means no answer reached the listener within the idled second.
        assertNotNull(answer[0]);
        assertFalse(answer[0].getIsUserAuthenticated());
    }
}
