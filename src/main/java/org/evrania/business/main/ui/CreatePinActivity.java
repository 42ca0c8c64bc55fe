/*
 * Lets the user create a four-digit PIN by typing it twice into two input fields, each shown as a
 * row of four dot images. Text watchers on both fields store each completed entry in installPin
 * and repeatPin. When the two match, the activity registers a listener for the set-PIN response,
 * sends the PIN through the Connectivity singleton, saves it with PreferencesHelper and opens
 * MainActivity. A mismatch clears both fields and returns focus to the first one. The keyboard
 * helpers use the shown-keyboard flags on both custom edits so that tapping a dot row does not
 * toggle an open keyboard closed.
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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.ui.customviews.InstallPinEdit;
import org.evrania.business.main.ui.customviews.RepeatInstallPinEdit;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class CreatePinActivity extends BLActivity {

    public static String PIN = "pin";
    private InstallPinEdit installPinEdit;
    private RepeatInstallPinEdit repeatPinEdit;
    private Toolbar toolbar;
    private LinearLayout installLinearLayout;
    private LinearLayout repeatLinearLayout;
    /**
     * The fill loops index these arrays by the field's text length, so each field must hold at
     * most four characters.
     */
    private ImageView installPinImages[] = new ImageView[4];
    private ImageView repeatPinImages[] = new ImageView[4];
    /**
     * Both start empty, so a completed field compares against "" and cannot match until the other
     * field is also complete.
     */
    private String installPin = "";
    private String repeatPin = "";
    private InputMethodManager inputMethodManagerPin;
    Connectivity.ConnectivityListener setPinListener;

    /**
     * Runs before onCreate: it hands this instance to the Connectivity singleton as its context
     * and passes the class's simple name to AddKey.
     */
    public CreatePinActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pin);
        initViews();
        addTextChangedListeners();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.create_pin_code);
        // The dot rows act as the visible input, so a tap moves focus to the matching edit and
        // asks for the keyboard.
        installLinearLayout.setOnClickListener(view -> {
            installPinEdit.requestFocus();
            showKeyboard(installLinearLayout);
        });

        repeatLinearLayout.setOnClickListener(view -> {
            repeatPinEdit.requestFocus();
            showKeyboard(repeatLinearLayout);
        });
    }

    private void initViews() {
        installPinEdit = (InstallPinEdit) findViewById(R.id.check_install_pin_editText);
        repeatPinEdit = (RepeatInstallPinEdit) findViewById(R.id.check_repeat_pin_editText);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        installLinearLayout = (LinearLayout) findViewById(R.id.install_pin_linearLayout);
        repeatLinearLayout = (LinearLayout) findViewById(R.id.repeat_pin_linearLayout);

        installPinImages[0] = (ImageView) findViewById(R.id.pin_image1);
        installPinImages[1] = (ImageView) findViewById(R.id.pin_image2);
        installPinImages[2] = (ImageView) findViewById(R.id.pin_image3);
        installPinImages[3] = (ImageView) findViewById(R.id.pin_image4);

        repeatPinImages[0] = (ImageView) findViewById(R.id.pin_image5);
        repeatPinImages[1] = (ImageView) findViewById(R.id.pin_image6);
        repeatPinImages[2] = (ImageView) findViewById(R.id.pin_image7);
        repeatPinImages[3] = (ImageView) findViewById(R.id.pin_image8);

        installPinEdit.setFocusableInTouchMode(true);
        installPinEdit.requestFocus();
        // Asks the system to show the keyboard whenever this window gains focus, so the first
        // field is ready for typing at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        inputMethodManagerPin = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation discards any last PIN and returns to LoginActivity, finishing this screen;
        // true is returned for every item, so all menu events are consumed here.
        if (item.getItemId() == android.R.id.home) {
            PreferencesHelper.clearLastPin();
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
        return true;
    }


    private void addTextChangedListeners() {
        installPinEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fills the first length dots and empties the rest; for example, length 2 sets
                // images 0 and 1 to pin_code_1 and images 2 and 3 to pin_code_0.
                int lengthEditText = installPinEdit.getText().length();
                int i;
                for (i = 0; i < lengthEditText; i++) {
                    installPinImages[i].setImageResource(R.mipmap.pin_code_1);
                }
                for (i = lengthEditText; i < 4; i++) {
                    installPinImages[i].setImageResource(R.mipmap.pin_code_0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int lengthEditText = installPinEdit.getText().length();
                // Only a full four-character entry is acted on; shorter text, including the empty
                // text left after clearing, does nothing.
                if (lengthEditText == 4) {
                    installPin = installPinEdit.getText().toString();
                    if (installPinEdit.getText().length() == 4) {
                        if (installPin.equals(repeatPin)) {
                            Log.v("PIN ", "is good");

                            // The listener is registered before the request is sent so the
                            // response cannot arrive with nobody listening.
                            addModelSetPinListener();
                            // s holds the install field's text, which at this point equals the
                            // repeat entry.
                            sendRequestSetPin(s.toString());
                            PreferencesHelper.savePin(repeatPinEdit.getText().toString());
                            startMainScreen();
                        } else if (repeatPinEdit.getText().toString().isEmpty()) {
                            repeatPinEdit.requestFocus();
                        } else {
                            // Both fields are complete and differ: the cached strings are reset
                            // and the user starts over.
                            resetPin();
                            errorWritingPin();
                        }
                    }
                }
            }
        });
        repeatPinEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int lengthEditText = repeatPinEdit.getText().length();
                int i;
                for (i = 0; i < lengthEditText; i++) {
                    repeatPinImages[i].setImageResource(R.mipmap.pin_code_1);
                }
                for (i = lengthEditText; i < 4; i++) {
                    repeatPinImages[i].setImageResource(R.mipmap.pin_code_0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                int lengthEditText = repeatPinEdit.getText().length();
                if (lengthEditText == 4) {
                    repeatPin = repeatPinEdit.getText().toString();

                    if (repeatPinEdit.getText().length() == 4) {
                        // Mirrors the install watcher, so the check runs whichever field is
                        // completed last.
                        if (installPin.equals(repeatPin)) {
                            Log.v("PIN ", "is good");
                            addModelSetPinListener();
                            sendRequestSetPin(s.toString());
                            PreferencesHelper.savePin(repeatPinEdit.getText().toString());
                            startMainScreen();
                        } else if (installPinEdit.getText().toString().isEmpty()) {
                            installPinEdit.requestFocus();

                        } else {
                            resetPin();
                            errorWritingPin();
                        }
                    }
                }
            }
        });

    }

    /**
     * Clears the cached entries so a value from an earlier attempt cannot match after the fields
     * are emptied.
     */
    private void resetPin() {
        installPin = "";
        repeatPin = "";
    }


    private void addModelSetPinListener() {

        // Keeps the handle in setPinListener so the receiver can unregister itself; only
        // onComplete removes it.
        setPinListener = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelSetPin, new BaseReceiver() {
            @Override
            protected void onStart(Object object) {
                super.onStart(object);
            }

            @Override
            protected void onComplete(Object object) {

                super.onComplete(object);

                Types.ModelSetPin modelSetPin = (Types.ModelSetPin) object;

                // Unregistering after the first completion makes this receiver handle a single
                // response.
                Connectivity.getConnectivity().removeListener(setPinListener);
                setPinListener = null;

            }

            @Override
            protected void onError(BLException error) {
                super.onError(error);
            }


        });

    }

    private void sendRequestSetPin(String pin) {
        Connectivity.getConnectivity().sendRequestModelSetPin(pin);
    }


    /**
     * finish() removes this screen from the back stack, so Back from MainActivity does not return
     * here.
     */
    private void startMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onStop() {
        super.onStop();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard when the activity leaves the screen so it does not stay open over the
        // next activity.
        imm.hideSoftInputFromWindow(repeatLinearLayout.getApplicationWindowToken(), 0);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // After every resume, focus is placed and the keyboard is toggled so input can continue.
        requestInstallPinFocus();
        showKeyboardWithoutAnchor();

    }

    private void errorWritingPin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(repeatLinearLayout.getApplicationWindowToken(), 0);
        // The Snackbar is anchored to the currently focused view.
        Snackbar.make(getCurrentFocus(), "Введите корректный пин", Snackbar.LENGTH_SHORT).show();
        // Clearing fires the watchers with length 0, which resets every dot to empty and skips the
        // four-digit check.
        installPinEdit.getText().clear();
        repeatPinEdit.getText().clear();
        installPinEdit.requestFocus();

    }

    private void showKeyboard(View view) {
        // When both flags are set the keyboard was already forced open, and toggling again would
        // hide it, so nothing is done.
        if (installPinEdit.isShownKeyboard() && repeatPinEdit.isShownKeyboard()) {
        } else {
            inputMethodManagerPin.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            // Both flags are set together because the keyboard is shared by the two fields.
            installPinEdit.setShownKeyboard(true);
            repeatPinEdit.setShownKeyboard(true);
        }
    }

    private void requestInstallPinFocus() {
        // Focus stays on the install field only if the keyboard flag is set and that field already
        // has focus; in every other case the repeat field gets focus.
        if (installPinEdit.isShownKeyboard() && installPinEdit.isFocused()) {
            installPinEdit.requestFocus();
        } else {
            repeatPinEdit.requestFocus();
        }
    }

    private void showKeyboardWithoutAnchor() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard without needing a view's window token, which suits the resume path.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

}
