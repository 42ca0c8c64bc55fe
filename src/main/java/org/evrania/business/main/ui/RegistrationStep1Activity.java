/*
 * Collects name, e-mail, phone and password as the first registration step and passes them on to
 * RegistrationStep2Activity. onCreate binds the views first, then wires the password visibility
 * toggle, the field validators and the next-button click, so every listener finds its view already
 * bound. Each text watcher updates one boolean flag, and setLoginSubmitEnable enables the next
 * button only while all four flags are true. Pressing next checks the network first; only when
 * online is the login saved and step two started with the field values as intent extras.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.ui.masked_edit.MaskedEditTextEnter;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.Connectivity;

public class RegistrationStep1Activity extends BLActivity {
    /**
     * Result of the network check made when next is pressed; starts true and is refreshed on each
     * click.
     */
    private boolean isConnected = true;
    private Button nextButton;
    private EditText nameEdit;
    private MaskedEditTextEnter phoneEdit;
    private EditText mailEdit;
    private EditText passwordEdit;
    private CheckBox visiblePassword;
    private Matcher matcher;
    private Matcher matcherPhone;
    private Matcher matcherUserName;
    /**
     * Mirrors the visibility checkbox so the password can be masked again when this screen
     * resumes.
     */
    private boolean isPasswordChecked = false;
    /**
     * Validity flags for name, e-mail, password and phone, each set by its field's text watcher;
     * all start false, so next stays disabled until every field has been edited into a valid
     * state.
     */
    private boolean name;
    private boolean email;
    private boolean password;
    private boolean phone;
    private Pattern checkField = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}" +
            "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");
    /**
     * Phone rule: exactly 16 characters drawn from digits, plus, parentheses and dash, so a fully
     * filled mask such as +7(000)000-00-00 matches and any partial entry does not.
     */
    private Pattern checkPhone = Pattern.compile("[0-9\\+\\(\\)\\--]{16,16}");
    private Pattern checkUserName = Pattern.compile("[a-zA-Z0-9\"[\u0410-\u042f\u0401][-\u0410-\u044f\u0401\u0451]+\\040]{3,20}");

    /**
     * Runs before onCreate, registering this activity as the connectivity layer's context as soon
     * as the instance exists.
     */
    public RegistrationStep1Activity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_step1);
        initViews();
        onClickVisiblePassword();
        requireFieldsObservable();
        nextStepRegistration();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        hidePasswordOnBackPressedFromStepTwo();
    }

    private void initViews() {
        nameEdit = findViewById(R.id.registration_activity_name_field);
        mailEdit = findViewById(R.id.registration_activity_mail_field);
        visiblePassword = findViewById(R.id.visible_Password);
        passwordEdit = findViewById(R.id.registration_activity_password_field);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        phoneEdit = findViewById(R.id.registration_activity_phone_field);
        nextButton = findViewById(R.id.next_button);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(null);
        setTitle(R.string.reg_step_one);
        hideKeyboard();
    }

    private void checkRegisterConnection() {
        isConnected = NetHelper.isOnline();
        if (!NetHelper.isOnline()) {
            showConnectionError();
        }
    }

    private void showConnectionError() {
        // The snackbar is anchored to the focused view, so when nothing has focus no error is
        // shown.
        if (getCurrentFocus() != null) {
            Snackbar snackbar = Snackbar
                    .make(getCurrentFocus(), R.string.connection_error, Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            TextView tv = view.findViewById(android.support.design.R.id.snackbar_text);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_custom_size));
            snackbar.show();
        }
    }

    public void hideKeyboard() {
        LinearLayout scrollListener = findViewById(R.id.scroll_listener);
        // Returning false leaves the touch unconsumed, so scrolling and other handling still
        // proceed after the keyboard is hidden.
        scrollListener.setOnTouchListener((view, event) -> {
            SystemKeyboardUtils.hide(view, getApplicationContext());
            return false;
        });
    }

    private void onClickVisiblePassword() {
        visiblePassword.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Unchecked masks the password; checked shows it as plain text.
            if (!isChecked) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            isPasswordChecked = isChecked;
        });
    }

    private void nextStepRegistration() {
        nextButton.setOnClickListener(v -> {
            checkRegisterConnection();
            if (isConnected) {
                // The e-mail is stored as the saved login before step two is opened.
                PreferencesHelper.saveLogin(mailEdit.getText().toString());
                Intent stepTwo = new Intent(this, RegistrationStep2Activity.class);
                // The extras keys name, mail, password and phone carry the raw field text to step
                // two.
                stepTwo.putExtra("name", nameEdit.getText().toString());
                stepTwo.putExtra("mail", mailEdit.getText().toString());
                stepTwo.putExtra("password", passwordEdit.getText().toString());
                stepTwo.putExtra("phone", phoneEdit.getText().toString());
                stepTwo.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(stepTwo);
            } else {
                showConnectionError();
            }
        });
    }

    private void requireFieldsObservable() {
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A name is invalid when it begins with a space or has fewer than three
                // characters: "Al" and " Ann" fail, "Ann" passes.
                if (s.toString().startsWith(" ") || s.toString().length() < 3) {
                    name = false;
                    setNameValidateStatus(getErrorColor());
                } else {
                    name = s.length() >= 3;
                    setNameValidateStatus(getNormalColor());
                }
                setLoginSubmitEnable();
            }
        });

        // On focus, an empty phone field is prefilled with +7 so entry starts from that prefix.
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && phoneEdit.getText().toString().isEmpty()) {
                phoneEdit.setText("+7");
            }
        });

        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                matcherPhone = checkPhone.matcher(s.toString().trim());
                if(matcherPhone.matches()) {
                    phone = phoneEdit.length() >= 16;
                } else {
                    phone = false;
                    nextButton.setEnabled(false);
                }
                setLoginSubmitEnable();
            }
        });

        mailEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged only recolours the e-mail text while typing; the validity flag is
                // set in afterTextChanged with the same pattern.
                matcher = checkField.matcher(s.toString());
                if (matcher.matches()) {
                    setMainValidateColor(getNormalColor());
                } else {
                    setMainValidateColor(getErrorColor());
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                matcher = checkField.matcher(s.toString());
                if (matcher.matches()) {
                    email = mailEdit.length() > 0;
                } else {
                    email = false;
                    nextButton.setEnabled(false);
                }
                setLoginSubmitEnable();
            }
        });

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Six characters is the threshold for both the colour here and the flag below, so
                // "abcde" shows red and keeps next disabled, while "abcdef" is accepted.
                if (s.length() >= 6) {
                    setPasswordValidateColor(getNormalColor());
                } else {
                    setPasswordValidateColor(getErrorColor());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                password = passwordEdit.length() >= 6;
                setLoginSubmitEnable();
            }
        });
    }

    private void setLoginSubmitEnable() {
        // All four flags must hold; any single invalid field keeps next disabled.
        nextButton.setEnabled(name && password && email && phone);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation starts LoginActivity in a new, cleared task, dropping this screen from the
        // back stack; the event is then still passed to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(RegistrationStep1Activity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setNameValidateStatus(int color) {
        nameEdit.setTextColor(color);
    }

    private void setMainValidateColor(int color) {
        mailEdit.setTextColor(color);
    }

    private void setPasswordValidateColor(int color) {
        passwordEdit.setTextColor(color);
    }

    private int getNormalColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.divider_background);
    }

    private int getErrorColor() {
        return ContextCompat.getColor(getApplicationContext(), R.color.red);
    }

    private void hidePasswordOnBackPressedFromStepTwo() {
        // The mask is restored only when visibility had been switched on.
        if (isPasswordChecked) {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
