/*
 * Drives the login screen. baseRequest registers Connectivity listeners, then builds an
 * authentication request from the view's name and password and hands it to LoginModel. When the
 * authenticate receiver completes, the saved refresh token goes to the model, the login button is
 * enabled again, the receiver is removed and the view moves on to PIN creation. On error it shows
 * a message chosen by error code and network state. Retrofit answers from BasePresenter reach
 * onSuccessHandler and onErrorHandler, which react in the same way.
 */
package org.evrania.business.main.presenters;

import android.util.Log;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.models.LoginModel;
import org.evrania.business.main.models.LoginModelImpl;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.interfaces.IBaseView;
import org.evrania.business.main.ui.interfaces.LoginView;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class LoginPresenterImpl extends BasePresenter<AuthResponse> implements ILoginPresenter,
        IBasePresenter {

    private LoginView view;
    private LoginModel loginModel;
    /**
     * Handles kept so each receiver can remove itself after completing; a null auth handle lets
     * authListener register a new one.
     */
    private Connectivity.ConnectivityListener connectivityGetFirmAccount, connectivityInit, connectivityAuth;
    private IBaseView baseView;

    public LoginPresenterImpl(LoginView view, IBaseView iBaseView) {
        this.view = view;
        this.baseView = iBaseView;
        loginModel = new LoginModelImpl();
    }

    @Override
    public void onSuccessHandler(EventTypes eventTypes) {
        // getBaseResponse stays null until BasePresenter has received an answer, so events that
        // arrive earlier are ignored.
        if (eventTypes == EventTypes.answerSuccess && getBaseResponse() != null) {
            AnalyticsHelper.logoutLoginEventAtGoogle(false);
            AnalyticsHelper.logoutLoginEventAtYandex(false);
            // Takes the refresh token from the Retrofit body, which is cast to AuthResponse.
            loginModel.saveRefreshToken(((AuthResponse) getBaseResponse().body()).getRefreshToken());
            view.getLoginButton().setEnabled(true);
            view.startCreatePin();
        }
    }

    @Override
    public void onErrorHandler(EventTypes eventTypes) {
        if (eventTypes == EventTypes.answerError && getBaseResponse() != null) {
            handleErrorCode();
        }
    }

    @Override
    public void authListener() {
        // Skips registration while an earlier authenticate receiver is still registered, so a
        // repeated baseRequest does not add a duplicate.
        if (connectivityAuth == null)
        connectivityAuth = Connectivity.getConnectivity().addListenerWithType(Connectivity
                .ConnectivityListenerType
                .ListenerForModelAuthenticate, new ProgressReceiver(baseView.getViewActivity()) {
            @Override
            protected void onStart(Object model) {
                super.onStart(model);
                // Clears any earlier error message as a new attempt starts.
                baseView.showError(false, "");
            }

            @Override
            protected void onComplete(Object model) {
                super.onComplete(model);
                AnalyticsHelper.logoutLoginEventAtGoogle(false);
                AnalyticsHelper.logoutLoginEventAtYandex(false);
                // Reads the refresh token back from PreferencesHelper instead of from the model
                // argument, so it relies on the token having been saved beforehand.
                loginModel.saveRefreshToken(PreferencesHelper.getRefreshToken());
                view.getLoginButton().setEnabled(true);
                // Removing the receiver and nulling the handle lets a later authListener call
                // register a fresh receiver.
                Connectivity.getConnectivity().removeListener(connectivityAuth);
                connectivityAuth = null;
                view.startCreatePin();
            }

            @Override
            protected void onError(BLException exception) {
                super.onError(exception);
                // Code 30200 maps to the account-not-supported message, the same mapping
                // handleErrorCode uses.
                if (exception.getErrorCode() == 30200) {
                    baseView.showError(true, getDependsError(R.string.account_not_support_mobile_version));
                } else if (NetHelper.isOnline()) {
                    // Splitting with limit 5 and taking [0] keeps the text before the first comma:
                    // "Wrong password, code 7" shows "Wrong password", and a message without a
                    // comma is shown whole.
                    baseView.showError(true, exception.getUIMessage().split("\\,", 5)[0]);
                } else {
                    baseView.showError(true, getDependsError(R.string.connection_error));
                }
            }
        });

        connectivityGetFirmAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity
                        .ConnectivityListenerType
                        .ListenerForModelFirmAccountInfo,
                new BaseReceiver() {
                    @Override
                    protected void onStart(Object model) {
                        super.onStart(model);
                        baseView.showError(false, "");
                    }

                    @Override
                    protected void onComplete(Object model) {
                        Types.ModelFirmAccountInfo info = (Types.ModelFirmAccountInfo) model;
                        // Removes itself after the first result, so this receiver fires only once
                        // per registration.
                        Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
                        connectivityGetFirmAccount = null;
                    }

                    @Override
                    protected void onError(BLException exception) {
                        super.onError(exception);
                    }
                });

        connectivityInit = Connectivity.getConnectivity().addListenerWithType(Connectivity
                .ConnectivityListenerType.ListenerForModelInit, new BaseReceiver() {
            @Override
            protected void onStart(Object model) {
                super.onStart(model);
                baseView.showError(false, "");
            }

            @Override
            protected void onComplete(Object model) {
                Types.ModelInit init = (Types.ModelInit) model;
                Log.d("LOG_INIT", "onComplete");
                // Like the firm account receiver, it removes itself after its first result.
                Connectivity.getConnectivity().removeListener(connectivityInit);
                connectivityInit = null;
            }

            @Override
            protected void onError(BLException exception) {
                super.onError(exception);
            }
        });
    }

    @Override
    public void baseRequest() {
        // Listeners are registered before the request is sent, so they are in place when its
        // notifications arrive.
        authListener();
        sendRequestAuth();
    }

    @Override
    public void handleErrorCode() {
        // Shows the unsupported-account message for code 30200; otherwise it blames the
        // credentials when online and the connection when offline. onErrorHandler checks
        // beforehand that getBaseResponse is non-null.
        if (getBaseResponse().body() != null && getBaseResponse().body().getErrorCode() == 30200) {
            baseView.showError(true, getDependsError(R.string.account_not_support_mobile_version));
        } else if (NetHelper.isOnline()) {
            baseView.showError(true, getDependsError(R.string.wrong_login_password));
        } else {
            baseView.showError(true, getDependsError(R.string.connection_error));
        }
    }

    @Override
    public void sendRequestAuth() {
        // Reads the name and password from the view at call time; loginModel receives the builder,
        // not a built request.
        Types.ModelAuthenticate.Builder requestBuilder = Types.ModelAuthenticate.newBuilder();
        requestBuilder.setUserName(view.getName());
        requestBuilder.setPassword(view.getPassword());
        loginModel.startAuthenticate(requestBuilder);
    }

    /**
     * Resolves a string resource through the view's context.
     */
    private String getDependsError(int resString) {
        return baseView.getViewContext().getString(resString);
    }
}
