/*
 * Registration model contract: init, a Retrofit registration request that reports to a callback,
 * and an account registration sent from a protobuf builder.
 */
package org.evrania.business.main.models;

import org.evrania.business.main.models.request.RegisterRequest;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.ui.connectivitylayer.Types;

import retrofit2.Callback;

public interface RegistrationModel {
    void startInit();
    void sendRequestRegistration(RegisterRequest registerRequest, Callback<AuthResponse> callback);
    void sendRegistrationAccount(Types.ModelRegisterAccount.Builder builder);
}
