/*
 * Splash-screen model: starts init, saves the refresh token, sends an init request to a callback
 * and supplies the device token.
 */
package org.evrania.business.main.models;

import org.evrania.business.main.callbacks.RetrofitCallback;
import org.evrania.business.main.models.response.AuthResponse;

public interface ISplashModel {
    void startInit();
    void saveRefreshToken(String refreshToken);
    void sendRequestInit(RetrofitCallback<AuthResponse> retrofitCallback);
    String getDeviceToken();

}
