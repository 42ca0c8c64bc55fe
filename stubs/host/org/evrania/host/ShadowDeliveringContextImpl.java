/*
 * Host stand-in for the system's part in startService: Android hands the service a copy of the
 * intent, made when it is started (it passes through the system), so extras that the starter changes
 * afterwards do not reach the service. Robolectric keeps the starter's own intent; this copies it.
 */
package org.evrania.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowDeliveringContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        Parcel parcel = Parcel.obtain();
        try {
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return super.startService(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }
}
