/*
 * Login model that sends its work over two channels. Authenticate, init and firm-account-info
 * requests go through the Connectivity singleton, while the log-on call goes through a Retrofit
 * service from ServiceInit and its result reaches the given callback. An IOException from
 * Connectivity is printed and then swallowed, so callers get no sign that a send failed.
 */
package org.evrania.business.main.models;

import java.io.IOException;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.callbacks.RetrofitCallback;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.service.ServiceInit;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class LoginModelImpl implements LoginModel {

    @Override
    public void startAuthenticate(Types.ModelAuthenticate.Builder builder) {
        try {
            Connectivity.getConnectivity().sendRequestAuthenticate(builder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startInit() {
        try {
            // Init uses the token stored in preferences and does not ask Firebase, unlike
            // SplashScreenModelImpl.
            Connectivity.getConnectivity().sendRequestInit("1",
                    PreferencesHelper.getToken((MDApplication.getContext())));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestGetUserInfo() {
        try {
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveRefreshToken(String refreshToken) {
        PreferencesHelper.saveRefreshToken(refreshToken);
    }

    @Override
    public void sendAuthRequest(String username, String password, String deviceToken,
                                RetrofitCallback callback) {

        // enqueue returns at once, and the log-on outcome arrives later in the callback.
        ServiceInit.create().sendRequestLogOn(username, password, deviceToken).enqueue(callback);
    }

}
