/*
 * Sign-in screen that collects a login and password, hands the request to a presenter and reacts
 * through the view callbacks it implements. onCreate binds the views, restores typed text, creates
 * the presenter, then wires the button, text and visibility listeners, which all need the bound
 * views. Text watchers track whether both fields are non-empty and gate the login button, while
 * showError colors the fields and toggles the message. When the intent carries no extras, a stored
 * non-empty PIN sends the user to PIN entry. When it carries any extras, a lost-attempts snackbar
 * is shown instead.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.yandex.metrica.YandexMetrica;

import org.evrania.business.main.Constants;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.presenters.LoginPresenterImpl;
import org.evrania.business.main.ui.interfaces.IBaseView;
import org.evrania.business.main.ui.interfaces.LoginView;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.business.main.utils.Md5Generate;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.Connectivity;

public class LoginActivity extends BLActivity implements LoginView, IBaseView {
    private TextView errorView;
    private EditText login;
    private EditText password;
    private CheckBox visiblePassword;
    private Button loginButton;
    private TextView registerButton;

    public static final String LOGIN = "login";

    /**
     * Both start false, so the button is enabled only after each field has seen a change that
     * leaves it non-empty.
     */
    private boolean isLoginEntered;
    private boolean IsPasswordEntered;

    private LoginPresenterImpl loginPresenter;
    private static final String LOGIN_KEY = "login_key";
    private static final String PASSWORD_KEY = "password_key";

    /**
     * Runs before onCreate: it points the connectivity helper at this instance and passes the
     * simple class name, "LoginActivity", to AddKey.
     */
    public LoginActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        // Reads back the values written under LOGIN_KEY and PASSWORD_KEY in onSaveInstanceState;
        // on a first launch the bundle is null and this is skipped.
        if (savedInstanceState != null) {
            login.setText(savedInstanceState.getString(LOGIN_KEY));
            password.setText(savedInstanceState.getString(PASSWORD_KEY));
        }
        // Must exist before submitListener, because the login click handler calls it.
        loginPresenter = new LoginPresenterImpl(this, this);
        submitListener();
        textChangeListeners();
        onClickVisiblePassword();

        //если пин-код не пустой , открываем окно ввода пин кода

        Intent pinWrongAttempts = getIntent();
        // The mere presence of extras, not any particular key, selects the lost-attempts path.
        // Without extras, a saved PIN opens EnterPinActivity, and this activity stays beneath it.
        if (pinWrongAttempts.getExtras() == null)
        {
            if (!PreferencesHelper.getLastPin().isEmpty()) {
                startEnterPin();
            }
        }
        else {
            showLostAttempts();
        }
    }

    @Override
    public void initViews() {
        visiblePassword = findViewById(R.id.visible_Password);
        login = findViewById(R.id.login_actyvity_login_field);
        password = findViewById(R.id.login_actyvity_password_field);
        loginButton = findViewById(R.id.login_button);
        errorView = findViewById(R.id.login_activity_error);
        registerButton = findViewById(R.id.registration_button);

    }

    @Override
    public void submitListener() {
        // The button is disabled before the request so repeated taps cannot send again; showError
        // re-enables it. The login is saved right after the request call, whatever its outcome.
        loginButton.setOnClickListener((View v) -> {
            loginButton.setEnabled(false);
            loginPresenter.baseRequest();
            saveLogin(login.getText().toString());
        });
        registerButton.setOnClickListener(v -> registrationStepOne());
    }

    @Override
    public void onClickVisiblePassword() {
        // Checked shows the password as plain text; unchecked restores masking.
        visiblePassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    @Override
    public void startCreatePin() {
        Intent createPinIntent = new Intent(this, CreatePinActivity.class);
        startActivity(createPinIntent);
    }

    @Override
    public void startEnterPin() {
        startActivity(new Intent(this, EnterPinActivity.class));
    }

    @Override
    public void textChangeListeners() {
        // beforeTextChanged resets both fields to the normal color, so red error coloring clears
        // as soon as either field is edited.
        login.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                login.setTextColor(normalColor());
                password.setTextColor(normalColor());
            }

            @Override
            public void afterTextChanged(Editable s) {
                isLoginEntered = s.length() > 0;
                setLoginButtonEnable();
            }
        });
        password.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                login.setTextColor(normalColor());
                password.setTextColor(normalColor());
            }

            @Override
            public void afterTextChanged(Editable s) {
                IsPasswordEntered = s.length() > 0;
                setLoginButtonEnable();
            }
        });

    }

    @Override
    public void registrationStepOne() {
        Intent stepOneIntent = new Intent(this, RegistrationStep1Activity.class);
        startActivity(stepOneIntent);
    }

    @Override
    public void setLoginButtonEnable() {
        // For example, login "a" with an empty password gives true && false, so the button stays
        // disabled.
        loginButton.setEnabled(isLoginEntered && IsPasswordEntered);
    }

    @Override
    public void showError(boolean show, String error) {
        errorView.setText(error);
        if (show) {
            login.setTextColor(errorColor());
            password.setTextColor(errorColor());
        }
        errorView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginButton.setEnabled(show);
    }

    @Override
    @NonNull
    public Context getViewContext() {
        // Returns the application context, not the activity; callers that need the activity use
        // getViewActivity.
        return getApplicationContext();
    }

    @Override
    @NonNull
    public Activity getViewActivity() {
        return this;
    }

    @Override
    public String getLogin() {
        return login.getText().toString();
    }

    @Override
    public Button getLoginButton() {
        return loginButton;
    }

    /**
     * Returns the same login-field text as getLogin.
     */
    @Override
    public String getName() {
        return login.getText().toString();
    }

    @Override
    public String getPassword() {
        return password.getText().toString();
    }
    @Override
    public String getMd5Password() {
        // The hash is recomputed from the current field text on every call.
        return new Md5Generate(password.getText().toString()).generateMd5();
    }
    private int errorColor() {
        return ImageUtils.getColor(this, R.color.red);
    }

    private int normalColor() {
        return ImageUtils.getColor(this, android.R.color.primary_text_light);
    }

    /**
     * Hides the soft keyboard, then shows a short snackbar anchored to the password field's root
     * view.
     */
    private void showLostAttempts() {
        SystemKeyboardUtils.hideAlways(this);
        Snackbar.make(password.getRootView(), R.string.You_lose_all_attempts, Snackbar.LENGTH_SHORT).show();
    }

    private void saveLogin(String login) {
        // Written to the private preferences file named Constants.LOGIN under key LOGIN. apply
        // commits asynchronously, so the click handler does not wait on disk.
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.LOGIN,MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGIN, login);
        editor.apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when the activity is recreated.
        outState.putString(LOGIN_KEY, login.getText().toString());
        outState.putString(PASSWORD_KEY, password.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(getParent());
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard for the focused view as the screen leaves the foreground.
        YandexMetrica.onPauseActivity(getParent());
        SystemKeyboardUtils.hide(getCurrentFocus(), this);
    }
}
