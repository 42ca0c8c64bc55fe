/*
 * Creates or edits a firm's bank settlement account. On start it reads intent extras to prefill
 * the bank name, account number and primary flag, and chooses between create mode and delete mode.
 * It then asks the shared Connectivity singleton for the firm's account info, which fills firmId
 * for later save and delete requests. Each network call follows the same order: a one-shot
 * BaseReceiver is registered for the listener type, and then the request is sent. Tapping the bank
 * row opens a bank selection screen for a result, whose bank details flow back into the fields and
 * views. Save and delete completions close the screen.
 */
package org.evrania.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.business.main.utils.SystemKeyboardUtils;
import org.evrania.business.main.utils.TextListenerHandler;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Окноо создание нового расчетного счета
 */
public class NewSettlementAccountActivity extends AppCompatActivity {

    /**
     * Request code used when the bank selection screen is opened for a result.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Extra key that the save completion handler looks up in this activity's launching intent.
     */
    public static final String isCreateAccountFromDetails = "key";
    private Toolbar toolbar;
    private EditText accountNumber;
    private TextView bankNameTextView,bankTextView;
    private Button createBillButton,deleteBillButton;
    private SwitchCompat primarySwitch;
    /**
     * The two entered flags are kept by the text watchers, and the create and delete buttons are
     * enabled only when both are true. isEditingAccount picks the toolbar title and decides
     * whether the menu save item or the create button is shown.
     */
    private boolean bankNameEntered, accountNumberEntered, isEditingAccount=false;
    private MenuItem changeMenuSaveItem;
    /**
     * billId is sent to the bank selection screen and the bill request, and is replaced by the
     * value that screen returns. firmId stays 0 until the firm info reply arrives and is then used
     * in save and delete requests.
     */
    private int billId, firmId;
    private RelativeLayout relativeLayoutBanksSelection;
    private LinearLayout linearLayoutAccountNumber;
    private int bankId;
    /**
     * The bank fields come from the "bankName"/"bankAddress" extras or the selection result, while
     * the visible bank name text comes from the "getBankName()" extra, so the text shown and the
     * name sent can differ until a bank is picked.
     */
    private String bankAddress,bankName;
    /**
     * Id of the account being shown, 0 when the extra is absent; it is sent as the id on save and
     * delete.
     */
    private int SettlementAccountId;
    public static final String EDITING_ACCOUNT = "editing_account";
    /**
     * Handles of registered receivers; each is non-null only while its receiver is registered and
     * is reset to null on completion, so the next add call registers afresh.
     */
    private Connectivity.ConnectivityListener connectivityListenerSaveSettlementAccount;
    private Connectivity.ConnectivityListener connectivityListenerModelDeleteSettlementAccount;
    private Connectivity.ConnectivityListener connectivityGetFirmAccount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_settlement_account);
        // Read before initViews because initToolbar chooses its title from this flag.
        isEditingAccount = getIntent().getBooleanExtra(EDITING_ACCOUNT,false);
        initViews();
        addListeners();
        // Watchers are attached before the prefilled text is set below, so setting that text
        // already computes the entered flags and the button states.
        addTextChangedListeners();
        Intent intent = getIntent();
        if(intent != null) {
            String callerActivity = intent.getStringExtra("callerActivity");
            // Extra keys are literal strings including the parentheses, and callers must use
            // exactly these keys.
            SettlementAccountId = intent.getIntExtra("getSettlementAccountId()",0);
            bankNameTextView.setText(intent.getStringExtra("getBankName()"));
            accountNumber.setText(intent.getStringExtra("getSettlementAccount()"));
            bankId = intent.getIntExtra("bankId",0);
            bankAddress = intent.getStringExtra("bankAddress");
            bankName = intent.getStringExtra("bankName");
            primarySwitch.setChecked(intent.getBooleanExtra("primary_bank",false));
            // Caller "flag" means delete mode and any other caller means create mode; with no
            // caller extra the layout's default visibility is kept. onCreateOptionsMenu runs later
            // and sets the create button's visibility again from isEditingAccount.
            if (callerActivity != null) {
                if (callerActivity.equals("flag")) {
                    createBillButton.setVisibility(View.GONE);
                    deleteBillButton.setVisibility(View.VISIBLE);
                } else {
                    createBillButton.setVisibility(View.VISIBLE);
                    deleteBillButton.setVisibility(View.GONE);
                }
            }
        }
        // Puts the cursor after any prefilled account number.
        accountNumber.setSelection(accountNumber.getText().length());
        sendRequestBill();
        // The firm info receiver must be registered before the request is sent so the reply that
        // fills firmId is caught.
        firmAccountInfoListener();
        sendRequestFirmAccountInfo();
        deleteButtonListener();
        onCreateBillButtonClickListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from bank selection carries the chosen bank and bill; setDataToViews writes
        // the name into the text view, which triggers its watcher.
        if (resultCode == RESULT_OK) {
            bankName = data.getStringExtra("bankName");
            bankId = data.getIntExtra("bankId",0);
            bankAddress = data.getStringExtra("bankAddress");
            billId = data.getIntExtra("billId",0);
            sendRequestBill();
            setDataToViews();
        }
    }

    /**
     * Инициализация всех вьюшек
     */
    private void initViews() {
        initToolbar();
        relativeLayoutBanksSelection = (RelativeLayout) findViewById(R.id.layout_bank_selection);
        linearLayoutAccountNumber = (LinearLayout) findViewById(R.id.layout_account_number);
        primarySwitch = (SwitchCompat) findViewById(R.id.primary_switch);
        bankNameTextView = (TextView) findViewById(R.id.bank_new_settlement_account);
        bankTextView = (TextView) findViewById(R.id.bank_textView);
        accountNumber = (EditText) findViewById(R.id.add_account_number);
        createBillButton = (Button) findViewById(R.id.create_bill_button);
        deleteBillButton = (Button) findViewById(R.id.delete_bill_button);
    }

    private void setDataToViews() {
        // Without a returned bank name the view keeps its previous text and button state.
        if(bankName != null) {
            bankNameTextView.setText(bankName);
            setCreateBillButtonEnable();
        }
    }

    private void deleteButtonListener() {
        // The delete receiver is registered before the delete request so its completion, which
        // finishes the screen, is not missed.
        deleteBillButton.setOnClickListener((View v) -> {
            addModelDeleteSettlementAccount();
            sendRequestModelDeleteSettlementAccount();
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.close);
        if(isEditingAccount) {
            toolbar.setTitle(R.string.settlement_account_activity_toolbar_title);
        } else {
            toolbar.setTitle(R.string.new_settlement_account_activity_toolbar_title);
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void addListeners() {
        // Opens bank selection with the current billId, and its answer arrives in
        // onActivityResult.
        relativeLayoutBanksSelection.setOnClickListener((View v) -> startActivity(BankContragentsInfoActivity.class));
        linearLayoutAccountNumber.setOnClickListener((View v) -> {
            // Tapping anywhere on the account number row asks the soft keyboard to show for the
            // number field.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(accountNumber, InputMethodManager.SHOW_IMPLICIT);
        });
        TextListenerHandler.validateEditField(accountNumber, getApplicationContext(), 20);
    }

    /**
     * A private overload taking a Class, separate from the framework's startActivity(Intent), that
     * always starts for a result.
     */
    private void startActivity(Class<?> activity) {
        Intent intent = new Intent(NewSettlementAccountActivity.this, activity);
        intent.putExtra("billId",billId);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void addTextChangedListeners() {
        accountNumber.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // An empty number clears the flag, e.g. deleting the last digit disables both
                // buttons.
                accountNumberEntered = s.length() > 0;
                setCreateBillButtonEnable();
            }
        });
        bankNameTextView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                bankNameEntered = bankNameTextView.getText().length() > 0;
                setCreateBillButtonEnable();
            }
        });
    }

    private void onCreateBillButtonClickListener() {
        createBillButton.setOnClickListener((View v) -> {
            // The click re-checks the bank name text; when it is empty the button is disabled and
            // a snackbar asks to fill all fields, and nothing is sent.
            if(!bankNameTextView.getText().toString().isEmpty()){
                createBillButton.setEnabled(true);
                addModelSaveSettlementAccount();
                sendRequestCreateSettlementAccount();
            }
            else {
                createBillButton.setEnabled(false);
                Snackbar.make(findViewById(android.R.id.content), "Заполните все поля", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void setCreateBillButtonEnable() {
        // The bank flag is recomputed here from the view, but the account flag comes only from its
        // watcher. Example: bank "X" and an empty number give false, so both buttons are disabled.
        bankNameEntered = bankNameTextView.getText().length() > 0;
        createBillButton.setEnabled(bankNameEntered && accountNumberEntered);
        deleteBillButton.setEnabled(bankNameEntered && accountNumberEntered);
    }

    private void showError(BLException exception) {
        String message;
        // Error code 1900 is shown as the localized required-fields text; any other code shows the
        // exception's own UI message.
        if (exception.getErrorCode() == 1900) {
            message = getString(R.string.fill_required_fields);
        } else {
            message = exception.getUIMessage();
        }
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    private void addModelSaveSettlementAccount() {
        // The null check keeps repeated taps from registering a second receiver while one is still
        // waiting.
        if(connectivityListenerSaveSettlementAccount == null) {
            connectivityListenerSaveSettlementAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelSaveSettlementAccount, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    NewSettlementAccountActivity.this.getIntent().getExtras().get(isCreateAccountFromDetails);
                    // On success an OK result is returned to the caller and the screen finishes;
                    // the receiver is then removed and its handle cleared.
                    Intent output = new Intent(NewSettlementAccountActivity.this, SettlementAccountsActivity.class);
                    setResult(RESULT_OK, output);
                    finish();
                    Connectivity.getConnectivity().removeListener(connectivityListenerSaveSettlementAccount);
                    connectivityListenerSaveSettlementAccount = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    showError(exception);
                }
            });
        }
    }

    private void addModelDeleteSettlementAccount() {
        if(connectivityListenerModelDeleteSettlementAccount == null){
            connectivityListenerModelDeleteSettlementAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelDeleteSettlementAccount, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    // Delete completion closes the screen without setting a result.
                    finish();
                    Connectivity.getConnectivity().removeListener(connectivityListenerModelDeleteSettlementAccount);
                    connectivityListenerModelDeleteSettlementAccount = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    showError(exception);
                }
            });
        }
    }

    private void firmAccountInfoListener() {
        if(connectivityGetFirmAccount == null){
            connectivityGetFirmAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelFirmAccountInfo, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    // The reply is cast to the firm info model and only the firm id is kept; the
                    // receiver is then removed so it handles one reply.
                    Types.ModelFirmAccountInfo modelFirmAccountInfo = (Types.ModelFirmAccountInfo) model;
                    firmId = modelFirmAccountInfo.getFirmAccountInfo().getFirmId();
                    Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
                    connectivityGetFirmAccount = null;
                }

                @Override
                protected void onError(BLException exception) {
                    // On error the receiver stays registered and firmId keeps its previous value.
                    super.onError(exception);
                }
            });
        }
    }

    private void sendRequestFirmAccountInfo() {
        try {
            // A failed send is only printed, and firmId stays at 0.
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRequestBill(){
        try {
            // Sends the current billId with a default BillInfo; in onCreate billId has not been
            // set yet, so it is 0 there.
            Connectivity.getConnectivity().sendRequestBill(billId, Types.BillInfo.getDefaultInstance());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendRequestModelDeleteSettlementAccount() {
        // Uses the account id from the intent and the firmId from the firm info reply, or 0 if
        // that reply has not come.
        Connectivity.getConnectivity().sendRequestModelDeleteSettlementAccount(SettlementAccountId,firmId);
    }

    private void sendRequestCreateSettlementAccount() {
        Types.SettlementAccountInfo.Builder builder = Types.SettlementAccountInfo.newBuilder();
        // An empty bank name marks the bank label red and sends nothing.
        if(bankNameTextView.getText().length() == 0){
            bankTextView.setTextColor(ImageUtils.getColor(this,R.color.red));
        }
        else {
            builder.setId(SettlementAccountId);
            builder.setFirmId(firmId);
            builder.setBankId(bankId);
            builder.setBankName(bankName);
            builder.setSettlementNumber(accountNumber.getText().toString());
            builder.setIsPrimary(primarySwitch.isChecked());
            // A missing address is sent as an empty string so the builder always receives a
            // non-null value.
            if(bankAddress != null){
                builder.setBankAddress(bankAddress);
            }
            else {
                builder.setBankAddress("");
            }
            // A save always marks the account as not deleted.
            builder.setIsDeleted(false);
            Connectivity.getConnectivity().sendRequestSaveSettlementAccount(builder.build());
        }
    }


    /**
     * Builds the same message as the create path and sends it through the same save request, so
     * its completion also returns RESULT_OK and finishes.
     */
    private void sendRequestEditSettlementAccount() {
        Types.SettlementAccountInfo.Builder builder = Types.SettlementAccountInfo.newBuilder();
        if(bankNameTextView.getText().length() == 0){
            bankTextView.setTextColor(ImageUtils.getColor(this,R.color.red));
        }
        else {
            builder.setId(SettlementAccountId);
            builder.setFirmId(firmId);
            builder.setBankId(bankId);
            builder.setBankName(bankName);
            builder.setSettlementNumber(accountNumber.getText().toString());
            builder.setIsPrimary(primarySwitch.isChecked());
            if(bankAddress != null){
                builder.setBankAddress(bankAddress);
            }
            else {
                builder.setBankAddress("");
            }
            builder.setIsDeleted(false);
            Connectivity.getConnectivity().sendRequestSaveSettlementAccount(builder.build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the save item triggers the edit save. Every item is reported as handled, while the
        // toolbar's close icon is handled by its own listener.
        if (id == R.id.save_contragent) {
            addModelSaveSettlementAccount();
            sendRequestEditSettlementAccount();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This runs after onCreate, so its create-button visibility overrides the one chosen from
        // callerActivity.
        getMenuInflater().inflate(R.menu.menu_save_contragent, menu);
        changeMenuSaveItem = menu.findItem(R.id.save_contragent);
        if(!isEditingAccount) {
            changeMenuSaveItem.setVisible(false);
            createBillButton.setVisibility(View.VISIBLE);
        }
        else{
            changeMenuSaveItem.setVisible(true);
            createBillButton.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard for whichever view has focus when the screen is no longer visible.
        SystemKeyboardUtils.hide(getCurrentFocus(), getApplicationContext());
    }
}
