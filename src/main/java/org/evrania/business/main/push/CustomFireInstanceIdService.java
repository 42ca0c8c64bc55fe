package org.evrania.business.main.push;

import android.os.Looper;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.ThreadSafeBus;
import org.evrania.business.main.models.data.PreferencesHelper;

/**
 * Saves each refreshed Firebase token to preferences and announces it with
 * EventTypes.refreshedToken on a new ThreadSafeBus.
 */
public class CustomFireInstanceIdService extends FirebaseInstanceIdService {

  @Override
  public void onTokenRefresh() {
    //should always return the token to you with this method
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();

    //set token to the prefereces
    PreferencesHelper.setToken(MDApplication.getContext(), refreshedToken);
    //print in log statement
    Log.d("Fire base token: ", refreshedToken);
    System.out.println("Fire base token: " + refreshedToken);

    // Gives this thread a Looper before the bus is created, unless an earlier refresh on the same
    // worker thread already did.
    if (Looper.myLooper() == null)
      Looper.prepare();
    ThreadSafeBus bus = new ThreadSafeBus();
    bus.post(EventTypes.refreshedToken);
  }

}
