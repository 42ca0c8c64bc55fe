/*
 * Checks a four-digit PIN against the one stored by PreferencesHelper, showing a filled dot for
 * each typed digit. On a match it resets the persisted failure counter and opens MainActivity. On
 * a miss it increments that counter, shows it, and clears the field. Once the counter reaches
 * maxAttempts it resets the counter, clears the PIN and login preferences and returns to
 * LoginActivity. Because the counter is kept in preferences, failures add up across visits to this
 * screen until a success or a lockout.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.evrania.business.main.Constants;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.ui.connectivitylayer.Connectivity;

public class EnterPinActivity extends BLActivity {

    private EditText checkPinEdit;
    private String enterPin;
    private LinearLayout enterPinLayout;
    /**
     * Only the first four slots are assigned and read.
     */
    private ImageView pinImages[] = new ImageView[8];
    private Toolbar toolbar;
    /**
     * Set to false after a match so no failure handling runs while the screen finishes.
     */
    private boolean attempsFailure = true;
    /**
     * The zero written back to reset the stored counter.
     */
    private int cacheAttemptsSuccess = 0;
    private int cacheAttempts;
    private TextView mailView;
    private final int maxAttempts = 4;
    /**
     * Put as true on the intents for LoginActivity and MainActivity so those screens can tell they
     * were opened from here.
     */
    public final String KEY_FROM_ENTER_PIN = "key";

    public EnterPinActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pin);
        initViews();
        textChangeListeners();
        focusField();
        /*Получение логина*/
        String login = getSharedPreferences("345", Context.MODE_PRIVATE).getString("login", "");
        mailView.setText(login);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.enter_by_pin_code);

        enterPinLayout.setOnClickListener(view -> {
            checkPinEdit.requestFocus();
            showKeyboard();
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        showKeyboard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Clears the PIN preferences before going back, so the user must sign in with a login
            // next time.
            getSharedPreferences(Constants.PIN, Context.MODE_PRIVATE).edit().clear().apply();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra(KEY_FROM_ENTER_PIN, true);
            finish();
            startActivity(intent);
        }
        return true;
    }

    private void focusField() {
        checkPinEdit.requestFocus();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mailView = (TextView) findViewById(R.id.activity_enter_pin_mail_field);
        checkPinEdit = (EditText) findViewById(R.id.check_pin_editText);
        enterPinLayout = (LinearLayout) findViewById(R.id.enter_pin_linearLayout);

        pinImages[0] = (ImageView) findViewById(R.id.pin_image1);
        pinImages[1] = (ImageView) findViewById(R.id.pin_image2);
        pinImages[2] = (ImageView) findViewById(R.id.pin_image3);
        pinImages[3] = (ImageView) findViewById(R.id.pin_image4);

    }

    private void textChangeListeners() {
        checkPinEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int lengthEditText = checkPinEdit.getText().length();
                int i;
                for (i = 0; i < lengthEditText; i++) {
                    pinImages[i].setImageResource(R.mipmap.pin_code_1);
                }
                for (i = lengthEditText; i < 4; i++) {
                    pinImages[i].setImageResource(R.mipmap.pin_code_0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The stored PIN is compared only once four characters are present.
                if (getLengthCheckPin() == 4) {
                    final String pin = PreferencesHelper.getLastPin();
                    enterPin = checkPinEdit.getText().toString();
                    if (enterPin.equals(pin)) {
                        Log.d("Success pin ", "matched");
                        attempsFailure = false;
                        saveAttemptForCache(cacheAttemptsSuccess); //Обнуляю счетчик попыток при успешном входе по пину
                        startMainScreen();
                    } else if (attempsFailure && getCurrentFocus() != null) {
                        cacheAttempts = getAttemptForCache(); // Получение значения попыток загрузки
                        // Example: a stored count of 2 becomes 3, is saved and shown, the redirect
                        // is not triggered, and the field is cleared for the next try; a count of
                        // 3 becomes 4 and triggers the lockout.
                        cacheAttempts = cacheAttempts + 1;
                        saveAttemptForCache(cacheAttempts); // Сохранение попытки загрузки
                        Snackbar.make(getCurrentFocus(), "Пароли не совпадают, попыток потрачено: " + getAttemptForCache() + " из 4", Snackbar.LENGTH_SHORT).show();
                        wrongPinRedirect(cacheAttempts);
                        // Clearing fires the watcher with length 0, which empties the dots and
                        // skips the check.
                        clearCheckPin();
                    }
                }
            }
        });
    }

    private void wrongPinRedirect(int cashAttempt) {
        // Uses >= so any stored count at or above four also forces the lockout.
        if (cashAttempt >= maxAttempts) {
            // Resets the counter so the next PIN login after signing in again starts from zero.
            saveAttemptForCache(cacheAttemptsSuccess);
            logOut();
            finish();
            startActivity(new Intent(this, LoginActivity.class).putExtra(KEY_FROM_ENTER_PIN, true));
            SystemKeyboardUtils.hide(checkPinEdit, getApplicationContext());
        }
    }

    private void startMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(KEY_FROM_ENTER_PIN, true);
        finish();
        startActivity(intent);
    }

    private int getAttemptForCache() {
        return PreferencesHelper.getAttemptsForEnterPin();
    }

    private void saveAttemptForCache(int cacheAttempt) {
        PreferencesHelper.saveAttemptsForEnterPin(cacheAttempt);
    }

    private void clearCheckPin() {
        checkPinEdit.getText().clear();
    }

    private int getLengthCheckPin() {
        return checkPinEdit.getText().length();
    }

    /**
     * Removes both the stored PIN and the stored login, so LoginActivity has no saved session to
     * resume.
     */
    private void logOut() {
        getSharedPreferences(Constants.PIN, Context.MODE_PRIVATE).edit().clear().apply();
        getSharedPreferences(Constants.LOGIN, Context.MODE_PRIVATE).edit().clear().apply();
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called after every resume and on taps of the dot row; SHOW_IMPLICIT requests the
        // keyboard without forcing it.
        imm.toggleSoftInputFromWindow(enterPinLayout.getApplicationWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, including after the redirects that finish this
        // activity.
        SystemKeyboardUtils.hide(checkPinEdit, getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
