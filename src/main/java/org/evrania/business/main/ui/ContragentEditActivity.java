/*
 * Lets the user create a new contractor or view, edit and delete an existing one, sending each
 * action to the server through the shared Connectivity singleton. Intent extras decide the mode.
 * With extras it loads the contractor by id and shows the save item and the delete row; without
 * them it shows the create item. Text watchers keep one validity flag per checked field, and the
 * menu handlers send only when the name is filled and every flag is true. Each request is paired
 * with a one-shot listener that is registered before sending and removes itself on completion; for
 * save and delete, completion also returns RESULT_OK and finishes.
 */
package org.evrania.business.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.ui.masked_edit.MaskedEditTextEnter;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Extends BLActivity, which supplies AddKey and checkConnection used below.
 */
public class ContragentEditActivity extends BLActivity {

    private TextInputEditText innInputText;
    private TextInputEditText nameInputText;
    private TextInputEditText emailInputText;
    private TextInputEditText adressInputEditText;
    private TextInputEditText kppInputText;
    private TextInputEditText faceInputEditText;
    private TextInputEditText groundsInputEditText;
    private TextInputEditText fioInputEditText;
    private TextInputEditText rsInputText;
    private MaskedEditTextEnter phoneInputText;
    private LinearLayout selectBankLinear;
    private LinearLayout deleteContractorLayout;
    private TextView bankContragent;
    private TextView innView;
    private TextView nameView;
    /**
     * The launch extras. Non-null means edit mode, and onCreateOptionsMenu reads this again to
     * choose which menu item to show.
     */
    private Bundle bundle;
    /**
     * Both menu items stay null until onCreateOptionsMenu runs, and setMenuEnabled relies on them
     * being set.
     */
    private MenuItem menuItemSaveItem;
    private MenuItem menuItemCreateItem;
    private Toolbar toolbar;

    /**
     * Request code sent with every launch of the bank picker.
     */
    private final int REQUEST_CODE = 1;
    private String bankname;

    /**
     * Comes either from the loaded contractor or from the picker, and may be null; the edit
     * request sends it only when it is non-null.
     */
    private String bik;
    /**
     * Each listener handle is null while unregistered. The null checks in the add methods keep a
     * second call from registering a duplicate.
     */
    private Connectivity.ConnectivityListener connectivityListenerModifyContractor;
    private Connectivity.ConnectivityListener connectivityListenerModelContractorDelete;
    private ContragentsDTO contragentsDTO;
    /**
     * Extras key under which the caller passes a serialized ContragentsDTO.
     */
    public static final String CONTRAGENT = "contragent";
    public static final String ID_KEY = "id";
    /**
     * These matchers are refreshed in onOptionsItemSelected and in the watchers, but the send
     * decision reads the boolean flags below.
     */
    private Matcher matcherEmail;
    private Matcher matcherPhone;
    private int bankId;
    private int billId;

    private Pattern checkEmail = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");
    /**
     * Matches exactly 16 characters drawn from digits, plus, parentheses and hyphen. For example,
     * "+7(123)456-78-90" is 16 characters and matches, while dropping one digit makes it 15 and
     * fails.
     */
    private Pattern checkPhone = Pattern.compile("[0-9\\+\\(\\)\\--]{16,16}");

    /**
     * Shared result intent. The save listener adds contragentId and contragentName to it, and the
     * delete listener returns it as is.
     */
    private Intent intent = new Intent();
    private Connectivity.ConnectivityListener connectivityGetContractors;
    /**
     * Holds the last non-null bank name from the picker, so a later pick that returns no name
     * still shows the earlier one.
     */
    private String bankIntermediate = "";
    private String lastPickedBik = "";
    /**
     * Every flag starts true, so a field the user never touches cannot block saving. Each watcher
     * rewrites only its own flag.
     */
    private boolean emailValid = true;
    private boolean kppValid = true;
    private boolean rsValid = true;
    private boolean phoneValid = true;
    private boolean innValid = true;

    /**
     * Runs before onCreate. It points the shared Connectivity at this instance and passes the
     * simple class name to AddKey.
     */
    public ContragentEditActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contragent_activity);
        bundle = getIntent().getExtras();
        // Edit mode depends only on the extras being present, even if they carry no contractor.
        if (bundle != null) {
            contragentsDTO = (ContragentsDTO) bundle.getSerializable(CONTRAGENT);
            // Views must exist before the load listener is added, because its onComplete writes
            // into them. The listener must be added before the request so the response is caught.
            initViews();
            addContractorsListener();
            // An extras bundle without a contractor requests id 0.
            sendRequestContractorInfo(contragentsDTO != null ? contragentsDTO.getId() : 0);
            deleteContractorLayout.setVisibility(View.VISIBLE);
        } else if (bundle == null){
            initViews();
            contragentsDTO = null;
            deleteContractorLayout.setVisibility(View.GONE);
        }
        // These run in both modes: the field watchers, the delete click handler (the row is hidden
        // in create mode), and the BLActivity connection check.
        listenerSomeFields();
        deleteContractorListener();
        checkConnection();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the bank, BIK and bankId untouched.
        // requestCode is not checked because the startActivity helper below is the only place that
        // starts an activity for a result.
        if (resultCode == RESULT_OK) {
            bankname = data.getStringExtra("bankName");
            bankIntermediate = bankname != null ? bankname : bankIntermediate;
            // Shows the new name, or falls back to the previous one. For example, a pick of "A"
            // followed by a pick with no name keeps "A" on screen.
            bankContragent.setText(bankname == null ? bankIntermediate : bankname);
            bik = data.getStringExtra("bik");
            // Set to 0 when the picker returns no bankId extra.
            bankId = data.getIntExtra("bankId", 0);
            // lastPickedBik keeps the last non-empty BIK the picker returned, because bik itself is
            // overwritten even with null. For example, a first pick with bik "X" and then a pick
            // with no bik leaves bik null but lastPickedBik "X", so creating still sends "X".
            lastPickedBik = bik != null && !bik.equals("") ? bik : lastPickedBik;
            hideKeyboard();
        }
    }

    /**
     * Overloads the startActivity name with a Class parameter. It forwards the current billId and
     * requests a result, so the picker's answer arrives in onActivityResult.
     */
    private void startActivity(Class<?> clzz) {
        Intent intent = new Intent(this, clzz);
        intent.putExtra("billId", billId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Builds the whole contractor from what is on screen. The email is trimmed, the other text
     * fields are sent as typed, and the bank name is read from its label rather than from
     * bankname.
     */
    private void sendRequestModifyContragent() {
        Types.ContractorInfo.Builder builder = Types.ContractorInfo.newBuilder();
        builder.setInn(innInputText.getText().toString());
        builder.setName(nameInputText.getText().toString());
        builder.setPhone(phoneInputText.getText().toString());
        builder.setEmail(emailInputText.getText().toString().trim());
        builder.setAddress(adressInputEditText.getText().toString());
        builder.setKpp(kppInputText.getText().toString());
        builder.setSettlementAccountNumber(rsInputText.getText().toString());
        builder.setInfoInFace(faceInputEditText.getText().toString());
        builder.setInfoInReason(groundsInputEditText.getText().toString());
        builder.setInfoClientSign(fioInputEditText.getText().toString());
        builder.setBankName(bankContragent.getText().toString());
        // Id 0 is sent when no contractor was passed in. BIK is the loaded one, or the one the
        // picker returned.
        builder.setId(contragentsDTO != null ? contragentsDTO.getId() : 0);
        if (bik != null) {
            builder.setBik(bik);
        }
        // Uses the same Connectivity call as create. The two builders differ only in the id and in
        // how the BIK is chosen.
        Connectivity.getConnectivity().sendRequestModifyContragent(builder.build());
    }

    /**
     * Create request. setId is never called, so the id stays at the builder's default.
     */
    private void sendRequestCreateModifyContragent() {
        Types.ContractorInfo.Builder builder = Types.ContractorInfo.newBuilder();
        builder.setInn(innInputText.getText().toString());
        builder.setName(nameInputText.getText().toString());
        builder.setPhone(phoneInputText.getText().toString());
        builder.setEmail(emailInputText.getText().toString().trim());
        builder.setAddress(adressInputEditText.getText().toString());
        builder.setKpp(kppInputText.getText().toString());
        builder.setSettlementAccountNumber(rsInputText.getText().toString());
        builder.setInfoInFace(faceInputEditText.getText().toString());
        builder.setInfoInReason(groundsInputEditText.getText().toString());
        builder.setInfoClientSign(fioInputEditText.getText().toString());
        builder.setBankName(bankContragent.getText().toString());
        // In create mode bik is set only by the picker and can be null after a pick. The fallback
        // then sends the last non-empty BIK, or "" if nothing was ever picked.
        if (bik != null) {
            builder.setBik(bik);
        } else {
            builder.setBik(lastPickedBik);
        }
        Connectivity.getConnectivity().sendRequestModifyContragent(builder.build());
    }

    private void sendRequestContractorInfo(int id) {
        Connectivity.getConnectivity().sendRequestContractor(id);
    }

    /**
     * One-shot listener for loading the contractor. On completion it casts the payload to
     * Types.ModelContractor, fills the form, then unregisters and clears the handle so a later
     * call can register again. On error the handle stays registered.
     */
    private void addContractorsListener() {
        if (connectivityGetContractors == null) {
            connectivityGetContractors = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelContractor,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onStart(Object data) {
                            super.onStart(data);
                        }

                        @Override
                        protected void onComplete(Object data) {
                            super.onComplete(data);
                            Types.ModelContractor modelContractors = (Types.ModelContractor) data;
                            showContractorInfo(modelContractors.getContractor());
                            Connectivity.getConnectivity().removeListener(connectivityGetContractors);
                            connectivityGetContractors = null;
                        }

                        @Override
                        protected void onError(BLException e) {
                            super.onError(e);
                        }
                    }
            );
        }
    }

    /**
     * Listener for both save and create. onStart disables the two menu items so a second tap
     * cannot send again while the request is pending, and onError re-enables them.
     */
    private void modifyContragentListener() {
        if (connectivityListenerModifyContractor == null) {
            connectivityListenerModifyContractor = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelContractorModify,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onStart(Object data) {
                            super.onStart(data);
                            setMenuEnabled(false);
                        }

                        @Override
                        protected void onComplete(Object data) {
                            super.onComplete(data);
                            Types.ModelContractorModify modelContractor = (Types.ModelContractorModify) data;
                            AnalyticsHelper.createContragentEventAtGoogle();
                            AnalyticsHelper.createContragentEventAtYandex();
                            setMenuEnabled(true);
                            // Returns the id and name from the server's reply, so the caller can
                            // refer to the saved contractor.
                            intent.putExtra("contragentId", modelContractor.getContractor().getId());
                            intent.putExtra("contragentName", modelContractor.getContractor().getName());
                            setResult(RESULT_OK, intent);
                            finish();
                            // finish() only schedules the close, so this cleanup still runs in the
                            // same callback.
                            Connectivity.getConnectivity().removeListener(connectivityListenerModifyContractor);
                            connectivityListenerModifyContractor = null;
                        }

                        @Override
                        protected void onError(BLException e) {
                            super.onError(e);
                            setMenuEnabled(true);
                        }
                    }
            );
        }
    }

    /**
     * Must not be called before onCreateOptionsMenu has filled both items.
     */
    private void setMenuEnabled(boolean isEnabled) {
        menuItemCreateItem.setEnabled(isEnabled);
        menuItemSaveItem.setEnabled(isEnabled);
    }

    /**
     * One-shot delete listener. Unlike save, it does not touch the menu items.
     */
    private void contractorDeleteListener() {
        if (connectivityListenerModelContractorDelete == null) {
            connectivityListenerModelContractorDelete = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelContractorDelete,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onStart(Object data) {
                            super.onStart(data);
                        }

                        @Override
                        protected void onComplete(Object data) {
                            super.onComplete(data);
                            // No extras are added here, so the caller receives RESULT_OK with
                            // whatever the shared intent already holds.
                            setResult(RESULT_OK, intent);
                            finish();
                            Connectivity.getConnectivity().removeListener(connectivityListenerModelContractorDelete);
                            connectivityListenerModelContractorDelete = null;
                        }

                        @Override
                        protected void onError(BLException e) {
                            super.onError(e);
                        }
                    }
            );
        }
    }

    private void sendRequestContractorDelete(int id) {
        Connectivity.getConnectivity().sendRequestModelContractorDelete(id);
    }

    /**
     * Must run after setContentView. The toolbar becomes the action bar with an up arrow, which
     * onOptionsItemSelected handles as android.R.id.home.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bankContragent =  (TextView) findViewById(R.id.bank_contragent);
        nameView = (TextView) findViewById(R.id.name_add_contragents);
        innView = (TextView) findViewById(R.id.inn_input_textView);
        innInputText = (TextInputEditText) findViewById(R.id.inn_input);
        nameInputText = (TextInputEditText) findViewById(R.id.name_input);
        phoneInputText = (MaskedEditTextEnter) findViewById(R.id.phone_input);
        emailInputText = (TextInputEditText) findViewById(R.id.email_input);
        adressInputEditText = (TextInputEditText) findViewById(R.id.adress_input);
        kppInputText = (TextInputEditText) findViewById(R.id.kpp_input);
        rsInputText = (TextInputEditText) findViewById(R.id.rs_input);
        faceInputEditText = (TextInputEditText) findViewById(R.id.in_face_input);
        groundsInputEditText = (TextInputEditText) findViewById(R.id.grounds_input);
        fioInputEditText = (TextInputEditText) findViewById(R.id.fio_for_subscribe_input);
        selectBankLinear = (LinearLayout) findViewById(R.id.select_bank);
        deleteContractorLayout = (LinearLayout) findViewById(R.id.delete_contractor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_contragent, menu);
        // Menu items must be looked up before the modify listener is registered, because its
        // callbacks enable and disable them through setMenuEnabled.
        if (bundle != null) {
            // In edit mode the modify listener is not registered here; the save branch registers
            // it when save is pressed.
            findMenuItem(menu);
            menuItemSaveItem.setVisible(true);
            menuItemCreateItem.setVisible(false);
        } else {
            findMenuItem(menu);
            menuItemSaveItem.setVisible(false);
            menuItemCreateItem.setVisible(true);
            // Registered as soon as the menu exists, so the first create press already has a
            // listener. The later call in the create branch is then a no-op because of the null
            // check.
            modifyContragentListener();
        }
        return true;
    }

    /**
     * Both items come from the same menu resource, and the caller hides whichever one does not fit
     * the mode.
     */
    private void findMenuItem(Menu menu) {
        menuItemSaveItem = menu.findItem(R.id.save_contragent);
        menuItemCreateItem = menu.findItem(R.id.create_contragent);
    }

    private void showContractorInfo(Types.ContractorInfo contractorInfo) {
        innInputText.setText(contractorInfo.getInn());
        nameInputText.setText(contractorInfo.getName());
        phoneInputText.setText(contractorInfo.getPhone());
        emailInputText.setText(contractorInfo.getEmail());
        adressInputEditText.setText(contractorInfo.getAddress());
        kppInputText.setText(contractorInfo.getKpp());
        rsInputText.setText(contractorInfo.getSettlementAccountNumber());
        faceInputEditText.setText(contractorInfo.getInfoInFace());
        groundsInputEditText.setText(contractorInfo.getInfoInReason());
        fioInputEditText.setText(contractorInfo.getInfoClientSign());
        bankContragent.setText(contractorInfo.getBankName());
        bik = contractorInfo.getBik();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        matcherEmail = checkEmail.matcher(emailInputText.getText().toString());
        matcherPhone = checkPhone.matcher(phoneInputText.getText().toString());
        int id = item.getItemId();
        // The up arrow is handled the same way as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        else if (id == R.id.save_contragent) {
            // The name is checked first. When it is empty, only the label turns red and no toast
            // is shown, whatever the other flags say.
            if (nameInputText.getText().toString().isEmpty()) {
                nameView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            } else if (!requiredFieldIsValid()) {
                Toast.makeText(getApplicationContext(), R.string.fill_contragent_requierd_fileds, Toast.LENGTH_SHORT).show();
            }
            else {
                // The listener is registered before sending so the completion is caught. Repeated
                // presses add no extra listener because of the null check.
                modifyContragentListener();
                sendRequestModifyContragent();
            }
        }
        else if (id == R.id.create_contragent) {
            if (nameInputText.getText().toString().isEmpty()) {
                nameView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
            } else if (!requiredFieldIsValid()) {
                Toast.makeText(getApplicationContext(), R.string.fill_contragent_requierd_fileds, Toast.LENGTH_SHORT).show();
             } else {
                modifyContragentListener();
                sendRequestCreateModifyContragent();
            }
        }
        // Returns true for every item, including ones not handled above, so the event is always
        // consumed.
        return true;
    }

    /**
     * The name is not covered here because the menu handlers check it separately before calling
     * this.
     */
    private boolean requiredFieldIsValid() {
        return innValid && kppValid && rsValid && phoneValid && emailValid;
    }

    private void listenerSomeFields() {
        // Opens the bank picker, whose result is handled in onActivityResult.
        selectBankLinear.setOnClickListener(view -> {
            startActivity(BankContragentsInfoActivity.class);
        });

        phoneInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                matcherPhone = checkPhone.matcher(charSequence.toString());
                // Empty text counts as valid; otherwise the text must match the 16-character
                // pattern. For example, "+7(123)45" turns red and sets phoneValid false.
                if (!matcherPhone.matches() && !charSequence.toString().isEmpty()) {
                    phoneInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    phoneValid = false;
                } else {
                    phoneInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    phoneValid = true;
                }
            }
        });

        emailInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The match uses trimmed text, but the emptiness check uses the untrimmed text. So
                // "   " trims to "", fails the match, is not empty, lacks "@", and is marked
                // invalid.
                matcherEmail = checkEmail.matcher(charSequence.toString().trim());
                if (!matcherEmail.matches() && !charSequence.toString().isEmpty()) {
                    // Inside the mismatch branch, the field turns red and emailValid becomes false
                    // only when the text lacks "@" or lacks ".". For example, typing "ab" turns it
                    // red.
                    if (!charSequence.toString().contains("@") || !charSequence.toString().contains(".")) {
                        emailInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                        emailValid = false;
                    }
                } else {
                    emailInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    emailValid = true;
                }
            }
        });

        kppInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Nine characters or an empty field count as valid. For example, eight digits turn
                // the field red and set kppValid false.
                if ((charSequence.toString().length() != 9) && !charSequence.toString().contains(".,#:'`/?;=+-)(*&^%$#@!*") && !charSequence.toString().isEmpty()) {
                    kppInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    kppValid = false;
                } else {
                    kppInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    kppValid = true;
                }
            }
        });

        innInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any INN edit restores the label colour.
                innView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                // An INN must be 10 or 12 characters long, or empty. For example, 11 characters
                // turn the field red and set innValid false.
                if (((charSequence.toString().length() != 10) &&  (charSequence.toString().length() != 12)) && !charSequence.toString().isEmpty()) {
                    innInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    innValid = false;
                } else {
                    innInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    innValid = true;
                }
            }
        });

        rsInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only a minimum is enforced. For example, 19 characters are invalid, while 20 or
                // 25 are valid.
                if (charSequence.toString().length() < 20 && !charSequence.toString().isEmpty()) {
                    rsInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    rsValid = false;
                } else {
                    rsInputText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                    rsValid = true;
                }
            }
        });

        nameInputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Restores the name label colour that the save or create handlers set to red for
                // an empty name.
                nameView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
            }
        });
    }

    private void deleteContractorListener() {
        // Attached in both modes, but the row is visible only when extras were passed.
        deleteContractorLayout.setOnClickListener(view -> {
            contractorDeleteListener();
            // The delete row is only visible in edit mode, where contragentsDTO comes from the
            // extras; extras without a contractor send id 0, as the load does. The listener is
            // registered before sending, for the same reason as saving.
            sendRequestContractorDelete(contragentsDTO != null ? contragentsDTO.getId() : 0);
        });
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Runs after a successful bank pick and toggles the soft keyboard through the system input
        // service.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED | InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Finishes directly when the fragment back stack is empty; super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to YandexMetrica, passing getParent() as the activity.
        YandexMetrica.onResumeActivity(getParent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to YandexMetrica in the same way as the resume.
        YandexMetrica.onPauseActivity(getParent());
    }
}
