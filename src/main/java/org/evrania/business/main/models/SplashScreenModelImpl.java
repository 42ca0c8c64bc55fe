/*
 * Splash-screen model that starts the session. startInit and sendRequestInit both rely on
 * getDeviceToken, which tries Firebase first and then the token saved in preferences. The Retrofit
 * init request also sends the saved refresh token, and saveRefreshToken is how a newer token gets
 * stored for later calls.
 */
package org.evrania.business.main.models;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.RetrofitCallback;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.models.service.ServiceInit;
import org.evrania.ui.connectivitylayer.Connectivity;

public class SplashScreenModelImpl implements ISplashModel {

    @Override
    public void startInit() {
        Log.d("LOG", "SplashScreen");
        try {
            Connectivity.getConnectivity().sendRequestInit("1", getDeviceToken());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRequestInit(RetrofitCallback<AuthResponse> retrofitCallback) {
        // Sends the stored refresh token along with the current device token, and the result goes
        // to retrofitCallback.
        ServiceInit.create().sendInitRequest(PreferencesHelper.getRefreshToken(), getDeviceToken()).enqueue(retrofitCallback);
    }

    @Override
    public void saveRefreshToken(String refreshToken) {
        PreferencesHelper.saveRefreshToken(refreshToken);
    }

    @Override
    public String getDeviceToken() {
        // Firebase can return null, for example when no token has been issued yet; the token saved
        // in preferences is used then.
        String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
        if (fireBaseToken == null) {
            fireBaseToken = PreferencesHelper.getToken(MDApplication.getContext());
        }
        return fireBaseToken;
    }
}
