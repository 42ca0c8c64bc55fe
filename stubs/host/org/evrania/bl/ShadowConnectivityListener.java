/*
 * Stand-in for the managed handler behind the native n_onReceive of the newest Java peer: hands
 * the request to the business-logic stand-in, as the Mono runtime hands it to managed code.
 */
package org.evrania.bl;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "md58102d79350da0478a735af1dad773798.ConnectivityAndroidEventsController_ConnectivityListener")
public class ShadowConnectivityListener {

    @Implementation
    protected void n_onReceive(Context context, Intent intent) {
        BusinessLogic.start(context).receive(intent);
    }
}
