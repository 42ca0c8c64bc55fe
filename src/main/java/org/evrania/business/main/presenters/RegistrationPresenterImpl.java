/*
 * Collects the registration form from the step view, sends a register-account request and reports
 * the outcome back to the view. registrationRequest makes sure a registration receiver exists,
 * then builds and sends the request. Success arrives either at that receiver's onComplete or as
 * the bus success event. Both paths log analytics events, call registrationSuccess and re-enable
 * the registration button. Failures, from onError or the bus error event, re-enable the button and
 * show a toast whose text depends on whether the device is online.
 */
package org.evrania.business.main.presenters;

import android.os.Bundle;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.otto.Subscribe;
import com.yandex.metrica.YandexMetrica;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.enums.EventTypes;
import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.models.RegistrationModel;
import org.evrania.business.main.models.RegistrationScreenModelImpl;
import org.evrania.business.main.models.response.AuthResponse;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.interfaces.IRegistrationStepView;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class RegistrationPresenterImpl extends BasePresenter<AuthResponse> implements IRegistrationPresenter, IBasePresenter {

    private RegistrationModel registrationModel;
    private IRegistrationStepView view;
    private Types.LegalType legalType;
    private Types.TaxetionSystem taxetionSystem;
    private Connectivity.ConnectivityListener connectivityGetRegistration;

    public RegistrationPresenterImpl(IRegistrationStepView view) {
        this.view = view;
        this.registrationModel = new RegistrationScreenModelImpl();
        EventBus.getBus().register(this);
    }

    @Override
    public void registerAccountListener() {
        // Only one receiver is kept. onComplete removes it, while after an error it stays
        // registered and a retry reuses it.
        if (connectivityGetRegistration == null) {
            connectivityGetRegistration = Connectivity.getConnectivity().
                    addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelRegistration,
                            new BaseReceiver() {

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelRegisterAccount account = (Types.ModelRegisterAccount) model;
                                    // Analytics are sent before the view is told of success, and
                                    // the button is re-enabled last, after the receiver is
                                    // removed.
                                    registrationEventAtGoogle();
                                    registrationEventAtYandex();
                                    view.registrationSuccess();
                                    Connectivity.getConnectivity().removeListener(connectivityGetRegistration);
                                    connectivityGetRegistration = null;
                                    view.getRegistrationButton().setEnabled(true);
                                }

                                @Override
                                protected void onError(BLException exception) {
                                    super.onError(exception);
                                    view.getRegistrationButton().setEnabled(true);
                                    if (NetHelper.isOnline()) {
                                        // Shows only the text before the first comma of the UI
                                        // message: "Email taken, code 7" becomes "Email taken",
                                        // and a message with no comma is shown whole. Offline, a
                                        // fixed connection error string is shown instead.
                                        Toast.makeText(view.getActivity(), exception.getUIMessage().split("\\,", 5)[0], Toast.LENGTH_SHORT).show();
                                    } else
                                        Toast.makeText(view.getActivity(), MDApplication.getContext().getString(R.string.connection_error),
                                                Toast.LENGTH_SHORT).show();
                                }
                            });
        }
    }

    /**
     * Ensures the receiver exists before the request goes out, so the answer has a receiver to
     * reach.
     */
    public void registrationRequest() {
        registerAccountListener();
        sendRequestRegistration();
    }

    @Override
    public void baseRequest() { /* ignored */ }

    /**
     * Handles the bus error path: when online it shows the error description from the base
     * response body, and when offline it shows the connection error string.
     */
    @Override
    public void handleErrorCode() {
        view.getRegistrationButton().setEnabled(true);
        if (NetHelper.isOnline())
            Toast.makeText(view.getActivity(), getBaseResponse().body().getErrorDescription(), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(view.getActivity(), MDApplication.getContext().getString(R.string.connection_error),
                    Toast.LENGTH_SHORT).show();
    }

    private void registrationEventAtGoogle() {
            // isDebug returns false, so this event and the Yandex one are always reported.
            if (!isDebug()) {

                Bundle bundle = new Bundle();
                Date currentTime = Calendar.getInstance().getTime();
                bundle.putString("ID", "UA-00000000-0");
                bundle.putString("UserRegistred", view.getName());
                bundle.putString("UserLogin", view.getMail());
                // The time goes in as the Date's toString text, while the Yandex event is given
                // the Date object itself.
                bundle.putString("UserDateTime", currentTime.toString());
                FirebaseAnalytics firebaseAnalytics = MDApplication.getFirebaseAnalytics();
                firebaseAnalytics.logEvent("Current app statistics", bundle); //Study if this is acceptable (parameters and event name sizes)
            }
    }

    private void registrationEventAtYandex() {
        if (!isDebug()) {
            Map<String, Object> eventAttributes = new ConcurrentHashMap<>();
            Date currentTime = Calendar.getInstance().getTime();
            eventAttributes.put("UserRegistred", view.getName());
            eventAttributes.put("UserLogin", view.getMail());
            eventAttributes.put("UserDateTime", currentTime);
            YandexMetrica.reportEvent("Current app statistics", eventAttributes); //Study if this is acceptable (parameters and event name sizes)
        }
    }

    private boolean isDebug() { return false; }

    @Override
    public void sendRequestRegistration() {
        // The first checked box wins, so with both checked the account is Individual, and with
        // neither it is UnknownLegalType.
        if (view.getIpCheck().isChecked()) {
            legalType = Types.LegalType.Individual;
        } else if (view.getOooCheck().isChecked()) {
            legalType = Types.LegalType.Company;
        } else if (!view.getIpCheck().isChecked() && !view.getOooCheck().isChecked()) {
            legalType = Types.LegalType.UnknownLegalType;
        }
        // The tax system follows the same rule: OSNO wins over USN, and neither gives
        // UnknownTaxetionSystem. ENVD is read below as a separate flag, not as a tax system.
        if (view.getOsnoRadioButton().isChecked()) {
            taxetionSystem = Types.TaxetionSystem.OSNO;
        } else if (view.getUsnRadioButton().isChecked()) {
            taxetionSystem = Types.TaxetionSystem.USN;
        } else if (!view.getOsnoRadioButton().isChecked() && !view.getUsnRadioButton().isChecked()) {
            taxetionSystem = Types.TaxetionSystem.UnknownTaxetionSystem;
        }

        Types.ModelRegisterAccount.Builder builder = Types.ModelRegisterAccount.newBuilder();
        builder.setEmail(view.getMail());
        builder.setPassword(view.getPassword());
        builder.setPhone(view.getPhone());
        builder.setIsENVD(view.getEnvdRadioButton().isChecked());
        builder.setLegalType(legalType);
        builder.setProfessionalEdition(view.getProfessionalRadioButton().isChecked());
        builder.setUserName(view.getName());
        builder.setTaxetionSystem(taxetionSystem);
        // The filled builder itself is handed to the registration model. The answer comes back
        // through the receiver or the bus events.
        registrationModel.sendRegistrationAccount(builder);
    }


    @Override
    @Subscribe
    public void onSuccessHandler(EventTypes eventTypes) {
        // Acts only on answerSuccess, and only when a base response is present, so other bus
        // events are ignored.
        if (eventTypes == EventTypes.answerSuccess && getBaseResponse() != null) {
            registrationEventAtGoogle();
            registrationEventAtYandex();
            view.registrationSuccess();
            view.getRegistrationButton().setEnabled(true);
        }
    }

    @Override
    @Subscribe
    public void onErrorHandler(EventTypes eventTypes) {
        // Acts only on answerError with a base response present, because handleErrorCode reads
        // that response's body.
        if (eventTypes == EventTypes.answerError && getBaseResponse() != null)
            handleErrorCode();
    }
}
