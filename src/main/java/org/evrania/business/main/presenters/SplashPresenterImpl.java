/*
 * Drives the splash screen's start-up init request and tells the splash view whether the user is
 * authenticated. initRequest makes sure an init receiver is registered and then starts the model's
 * init. The receiver clears any shown error on start, passes the authentication flag to the view
 * on completion and shows an error on failure. handleErrorCode, onSuccessHandler and isUserAuth
 * instead work on the base response held by BasePresenter, and treat the userIsNotAuth error code
 * as a not-authenticated result rather than a failure.
 */
package org.evrania.business.main.presenters;

import android.util.Log;
import android.view.View;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.models.ISplashModel;
import org.evrania.business.main.models.SplashScreenModelImpl;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.interfaces.IBaseView;
import org.evrania.business.main.ui.interfaces.ISplashView;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class SplashPresenterImpl extends BasePresenter<AuthResponse> implements IBasePresenter {
    private ISplashView view;
    private IBaseView baseView;
    private ISplashModel model;
    private Connectivity.ConnectivityListener connectivityInit;

    public SplashPresenterImpl(ISplashView view, IBaseView baseView) {
        this.view = view;
        this.baseView = baseView;
        this.model = new SplashScreenModelImpl();
    }

    /**
     * At most one receiver at a time: a retry after an error reuses it. onComplete removes it and
     * clears the field.
     */
    private void initListener() {
        if (connectivityInit == null)
        connectivityInit = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelInit,
                new BaseReceiver() {
                    @Override
                    protected void onStart(Object model) {
                        super.onStart(model);
                        // Each new attempt hides the error left by a previous failed one.
                        baseView.showError(false, "");
                    }

                    @Override
                    protected void onComplete(Object model) {
                        Types.ModelInit modelInit = (Types.ModelInit) model;
                        Log.d("LOG_INIT", "onComplete");
                        view.onModelInitComplete(modelInit.getIsUserAuthenticated());
                        Connectivity.getConnectivity().removeListener(connectivityInit);
                        connectivityInit = null;
                    }

                    @Override
                    protected void onError(BLException exception) {
                        super.onError(exception);
                        // On failure the progress indicator is hidden. Online, the server's UI
                        // message is shown; offline, a fixed server connection error is shown.
                        view.getProgress().setVisibility(View.GONE);
                        view.getProgress().setVisibility(View.GONE);
                        if (NetHelper.isOnline())
                            baseView.showError(true, exception.getUIMessage());
                        else
                            baseView.showError(true, view.getContext().getString(R.string.server_connection_error));
                    }
                });
    }

    public void initRequest() {
        // The receiver is registered first and the init call made second, so the answer finds a
        // registered receiver.
        initListener();
        model.startInit();
    }

    @Override
    public void baseRequest() { /* ignored */ }

    @Override
    public void handleErrorCode() {
        view.getProgress().setVisibility(View.GONE);
        if (NetHelper.isOnline()) {
            // A userIsNotAuth code is not shown as an error: isUserAuth returns false for it, so
            // the view is told the user is not authenticated. Any other code shows the body's
            // error description.
            if (getBaseResponse().body().getErrorCode() == userIsNotAuth)
                view.onModelInitComplete(isUserAuth());
            else
                baseView.showError(true, getBaseResponse().body().getErrorDescription());

        } else
            baseView.showError(true, view.getContext().getString(R.string.server_connection_error));
    }

    @Override
    public void onSuccessHandler(EventTypes eventTypes) {
        if (eventTypes == EventTypes.answerSuccess && getBaseResponse() != null) {
            // Saves the refresh token now stored in preferences through the model before reporting
            // the authentication state.
            model.saveRefreshToken(PreferencesHelper.getRefreshToken());
            view.onModelInitComplete(isUserAuth());
        }
    }

    @Override
    public void onErrorHandler(EventTypes eventTypes) {
        if (eventTypes == EventTypes.answerError && getBaseResponse() != null)
            handleErrorCode();
    }

    private boolean isUserAuth() {
        // True for every error code except userIsNotAuth. It needs a non-null base response;
        // onSuccessHandler and onErrorHandler check for one before reaching this.
        return getBaseResponse().body().getErrorCode() != userIsNotAuth;
    }

}
