/*
 * Second registration screen: it takes the name, password, mail and phone passed in the launching
 * Intent and lets the user pick a business form (ipCheck or oooCheck) and a tax regime
 * (osnoRadioButton or usnRadioButton), along with two switches. The registration request itself is
 * made by RegistrationPresenterImpl, which is built with this activity and can read the collected
 * values and widgets back through the getters here. onCreate must find the views before the click
 * and selection listeners are attached, because those listeners use the fields. When
 * registrationSuccess is called, it opens CreatePinActivity in a fresh task, and onDestroy
 * unregisters the presenter from EventBus.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.evrania.business.main.events.EventBus;
import org.evrania.business.main.presenters.RegistrationPresenterImpl;
import org.evrania.business.main.ui.interfaces.IBaseView;
import org.evrania.business.main.ui.interfaces.IRegistrationStepView;
import org.evrania.ui.connectivitylayer.Connectivity;

public class RegistrationStep2Activity extends BLActivity implements IRegistrationStepView, IBaseView {

    public static final String EMAIL = "mail";
    public static final String NAME = "name";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    private RegistrationPresenterImpl registrationPresenter;
    private Button registrationButton;
    private String name;
    private String password;
    private String mail;
    private String phone;
    private RadioButton oooCheck;
    private RadioButton ipCheck;
    private RadioButton osnoRadioButton;
    private RadioButton usnRadioButton;
    private SwitchCompat envdRadioButton;
    private SwitchCompat professionalRadioButton;


    /**
     * Runs before onCreate, so no views exist yet. Only the presenter and the Connectivity context
     * are set up here, and AddKey is given the simple class name.
     */
    public RegistrationStep2Activity() {
        registrationPresenter = new RegistrationPresenterImpl(this);
        Connectivity.getConnectivity().setContext(this);
        AddKey(this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_step2);
        initViews();
        submitRegisterListener();
        getExtras();
        listenerForRequiredFields();
    }

    @Override
    public void registrationSuccess() {
        Intent createPinIntent = new Intent(RegistrationStep2Activity.this, CreatePinActivity.class);
        // NEW_TASK together with CLEAR_TASK removes both registration steps from the back stack,
        // so pressing back from the PIN screen cannot return here.
        createPinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(createPinIntent);
    }

    public void hideKeyboard() {
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.scroll_listener);
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Returning false leaves the touch unconsumed, so scrolling and child widgets still
        // receive the event after the keyboard is hidden.
        linearLayout.setOnTouchListener((view, motionEvent) -> {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            return false;
        });
    }

    @Override
    public void initViews() {
        registrationButton = (Button) findViewById(R.id.registration_button_step2);
        envdRadioButton = (SwitchCompat) findViewById(R.id.envd_switch);
        professionalRadioButton = (SwitchCompat) findViewById(R.id.professional_switch);
        ipCheck = (RadioButton) findViewById(R.id.ip_buisness_radio_button);
        oooCheck = (RadioButton) findViewById(R.id.ooo_radio_button);
        osnoRadioButton = (RadioButton) findViewById(R.id.osno_radio_button);
        usnRadioButton = (RadioButton) findViewById(R.id.usn_radio_button);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.reg_step_two);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        hideKeyboard();
    }

    @Override
    public void textChangeListeners() {

    }

    @Override
    public void showError(boolean show, String error) {

    }

    @Override
    public Context getViewContext() {
        return getApplicationContext();
    }

    @Override
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public void submitRegisterListener() {
        // The button is disabled right after the request is sent, so repeated taps do not send it
        // twice. In this class only enabledButton turns it back on, which happens after a
        // selection change.
        registrationButton.setOnClickListener(v -> {
            registrationPresenter.registrationRequest();
            registrationButton.setEnabled(false);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home arrow does anything, acting
        // like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void getExtras() {
        // The launching Intent must carry extras under the NAME, PASSWORD, EMAIL and PHONE keys. A
        // key that is missing leaves its field null.
        Bundle extras = getIntent().getExtras();
        name = extras.getString(NAME);
        password = extras.getString(PASSWORD);
        mail = extras.getString(EMAIL);
        phone = extras.getString(PHONE);
    }

    @Override
    public void listenerForRequiredFields() {
        ipCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each listener acts only when its own button becomes checked. This guard stops the
            // setChecked(false) calls on the other buttons from setting off that button's reset
            // logic in turn.
            if (ipCheck.isChecked()) {
                ipCheck.setChecked(true);
                oooCheck.setChecked(false);
                // With the ip form, OSNO is cleared and disabled, so this form can only be paired
                // with USN. The regime is reset, which disables the button until a regime is
                // chosen again.
                osnoRadioButton.setEnabled(false);
                osnoRadioButton.setChecked(false);
                usnRadioButton.setEnabled(true);
                usnRadioButton.setChecked(false);
                professionalRadioButton.setEnabled(true);
                professionalRadioButton.setChecked(false);
                enabledButton();
            }
        });
        oooCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (oooCheck.isChecked()) {
                ipCheck.setChecked(false);
                // Choosing ooo enables both regimes but clears them, so the user has to pick a
                // regime again after switching form.
                oooCheck.setChecked(true);
                osnoRadioButton.setEnabled(true);
                usnRadioButton.setEnabled(true);
                osnoRadioButton.setChecked(false);
                usnRadioButton.setChecked(false);
                professionalRadioButton.setEnabled(true);
                professionalRadioButton.setChecked(false);
                enabledButton();
            }
        });
        osnoRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (osnoRadioButton.isChecked()) {
                // Choosing OSNO forces the professional switch on and locks it, while USN (below)
                // unlocks it and turns it off.
                professionalRadioButton.setEnabled(false);
                professionalRadioButton.setChecked(true);
                osnoRadioButton.setChecked(true);
                usnRadioButton.setChecked(false);
                enabledButton();
            }
        });
        usnRadioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (usnRadioButton.isChecked()) {
                professionalRadioButton.setEnabled(true);
                professionalRadioButton.setChecked(false);
                osnoRadioButton.setChecked(false);
                usnRadioButton.setChecked(true);
                enabledButton();
            }
        });
    }

    @Override
    public void enabledButton() {
        // The button is enabled only when one form and one regime are checked. For example, ip
        // with usn enables it, but ooo with no regime checked disables it. The envd and
        // professional switches play no part in this check.
        if ((ipCheck.isChecked() || oooCheck.isChecked()) && (osnoRadioButton.isChecked() || usnRadioButton.isChecked())) {
            registrationButton.setEnabled(true);
        } else {
            registrationButton.setEnabled(false);
        }
    }

    @Override
    public Button getRegistrationButton() {
        return registrationButton;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public RadioButton getIpCheck() {
        return ipCheck;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getMail() {
        return mail;
    }

    @Override
    public String getPhone() {
        // Parentheses and hyphens are removed on every call, and spaces are kept. For example,
        // "(912)345-67-89" becomes "9123456789".
        String phone = this.phone.replaceAll("[()]", "");
        phone = phone.replace("-", "");
        return phone;
    }

    @Override
    public RadioButton getOooCheck() {
        return oooCheck;
    }

    @Override
    public RadioButton getOsnoRadioButton() {
        return osnoRadioButton;
    }

    @Override
    public SwitchCompat getEnvdRadioButton() {
        return envdRadioButton;
    }

    @Override
    public SwitchCompat getProfessionalRadioButton() {
        return professionalRadioButton;
    }

    @Override
    public RadioButton getUsnRadioButton() {
        return usnRadioButton;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is unregistered here because the activity that it refers to is being
        // destroyed.
        EventBus.getBus().unregister(registrationPresenter);
    }

}
