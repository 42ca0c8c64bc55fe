/*
 * Login model contract: init, user info, refresh-token storage, and two ways to log in. The first
 * is a credentials request that reports to a callback; the second is an authenticate request built
 * from a protobuf builder.
 */
package org.evrania.business.main.models;

import org.evrania.business.main.callbacks.RetrofitCallback;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.ui.connectivitylayer.Types;

public interface LoginModel {
    void startInit();
    void requestGetUserInfo();
    void saveRefreshToken(String refreshToken);
    void sendAuthRequest(String login, String password, String deviceToken, RetrofitCallback<AuthResponse> callback);
    void startAuthenticate(Types.ModelAuthenticate.Builder builder);
}
