/*
 * Host stand-in: Robolectric's activity shadow answers getCurrentFocus with a view a test sets,
 * null otherwise; on a device it is the view that has the focus in the activity's window (the
 * app hands it to Snackbar.make). This shadow keeps the rest of Robolectric's activity shadow and
 * answers with the window's focused view.
 */
package org.evrania.host;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowRealFocusActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Implementation
    protected View getCurrentFocus() {
        return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
    }
}
