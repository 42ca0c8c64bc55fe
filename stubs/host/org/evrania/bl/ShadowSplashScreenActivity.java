/*
 * Stand-in for the managed onCreate behind the native n_onCreate of SplashScreenActivity (a Mono
 * peer): as the managed code starts its connectivity controller, this starts the business-logic
 * stand-in, which registers the peer that answers the app's requests.
 */
package org.evrania.bl;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "org.evrania.business.main.ui.SplashScreenActivity")
public class ShadowSplashScreenActivity extends ShadowActivity {

    @RealObject
    private Activity splash;

    @Implementation
    protected void n_onCreate(Bundle savedInstanceState) {
        BusinessLogic.start(splash);
    }
}
