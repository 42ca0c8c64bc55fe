/*
 * Registration model with two paths. The account registration built from protobuf and the init
 * request both go through the Connectivity singleton, where IOExceptions are printed and
 * swallowed. The request-object registration uses a Retrofit service from ServiceInit instead, and
 * its response goes to the caller's callback.
 */
package org.evrania.business.main.models;

import java.io.IOException;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.request.RegisterRequest;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.models.service.ServiceInit;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

import retrofit2.Callback;

public class RegistrationScreenModelImpl implements RegistrationModel {

    @Override
    public void sendRegistrationAccount(Types.ModelRegisterAccount.Builder builder) {
        try {
            Connectivity.getConnectivity().sendRequestRegistration(builder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startInit() {
        try {
            // Init reads the saved token through the application context, so MDApplication must
            // already hold a context.
            Connectivity.getConnectivity().sendRequestInit("1",
                    PreferencesHelper.getToken(MDApplication.getContext()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendRequestRegistration(RegisterRequest registerRequest, Callback<AuthResponse> callback) {
        // Sends asynchronously; both success and failure arrive only through callback.
        ServiceInit.create().sendRequestRegister(registerRequest).enqueue(callback);
    }
}
