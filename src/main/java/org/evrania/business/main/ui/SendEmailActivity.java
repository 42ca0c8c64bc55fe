/*
 * Composes and sends an email in one of three modes, chosen by the "callerActivity" intent extra:
 * a bill (from the bill list or the bill screen), the firm's requisites (from the account details
 * screen), or app feedback (from the rating screen). Outside feedback mode, onCreate registers
 * reply listeners on the shared Connectivity singleton and then requests the bill and the firm
 * account info. Each reply fills part of the form and starts the next request: bill, then
 * contractor, then firm requisites. Each listener field is nulled once its listener is removed on
 * completion. The send menu item checks the recipient against a regex and then sends a server
 * share request or, for feedback, opens an external email chooser.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evrania.business.main.Constants;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.dto.FirmRequisitesDTO;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

/**
 * Each Connectivity listener field below is non-null only while its listener is registered. The
 * add methods check this, so calling one twice never registers a second receiver.
 */
public class SendEmailActivity extends BLActivity {

    private EditText fromToEdit;
    private EditText themeEdit;
    private EditText textSendEmailEdit;
    private Toolbar toolbar;
    private Activity activity;

    /**
     * These must stay final with literal values, because initToolbar and onBackPressed use them as
     * switch case labels, which accept only compile-time constants.
     */
    private final String OPEN_ACTIVITY_NAME = "BillsOpenActivity";
    private final String DETAILS_ACCOUNT_ACTIVITY_NAME = "DetailsAccountActivity";
    private final String BILLS_LIST = "BillsList";
    private final String RATE_ACTIVITY = "RateActivity";

    /**
     * Holds every extra of the launching intent, but only the rating is read from it, and only in
     * feedback mode.
     */
    private Bundle rateExtras;
    /**
     * Selects the mode for the toolbar, request chain, send dispatch and back behaviour, all by
     * comparison with the constants above.
     */
    private String callerActivity;
    private SwitchCompat stampSign;
    /**
     * Null until the bill reply arrives. sendRequestDocShare sends id 0 and fillLetter skips the
     * body while it is null.
     */
    private BillsModelDTO bill;
    private ContragentsDTO contragentsDTO;
    private FirmRequisitesDTO firmRequisitesDTO;
    /**
     * Assigned in onCreateOptionsMenu, so it is null until the options menu has been created.
     */
    private MenuItem sendEmailItem;
    private LinearLayout signatureContainer;

    /**
     * Recomputed from the stamp switch by getAttachType right before each bill share request.
     */
    private Types.AttachType attachType;

    private Connectivity.ConnectivityListener connectivityGetBill;
    private Connectivity.ConnectivityListener connectivityListenerModelContractor;
    private Connectivity.ConnectivityListener connectivityDocShare;
    private Connectivity.ConnectivityListener connectivityGetFirmAccount;
    private Connectivity.ConnectivityListener connectivityShareFirmRequisites;
    private Connectivity.ConnectivityListener connectivityGetFirmrequisities;

    /**
     * Both default to 0 when the launching intent lacks the "billId" or "firm" extra.
     */
    private int billId;
    private int firmId;

    private Pattern checkField = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+");
    /**
     * Runs before onCreate, so the Connectivity singleton already holds this activity as its
     * context when listeners and requests are set up.
     */
    public SendEmailActivity(){
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);

        Intent intent = getIntent();
        rateExtras = getIntent().getExtras();
        billId = intent.getIntExtra("billId", 0);
        firmId = intent.getIntExtra("firm", 0);

        String activityName = intent.getStringExtra("callerActivity");
        if (activityName != null) {
            callerActivity = activityName;
        }

        initViews();

        // Initial subject. In bill modes it is replaced when the bill reply arrives, and in
        // feedback mode it is overwritten a few lines below.
        themeEdit.setText(intent.getStringExtra("short_name"));
        viewsListener();

        // Every non-feedback mode runs the bill chain, requisites mode included. The listeners are
        // registered before the two requests are sent, so no reply can arrive unheard.
        if(!callerActivity.equals(RATE_ACTIVITY)) {
            addGetBillListener();
            addFirmRequisitesListener();
            addModelContractorListener();
            addFirmAccountInfoListener();

            sendRequestBill();
            sendFirmAccountInfo();
        } else {
            StringBuilder sb = new StringBuilder();
            // A missing rating gives 0. A rating of 4 puts the number 4 into the review subject.
            int rate = rateExtras.getInt(Constants.RATE_ACTIVITY, 0);

            sb.append("Отзыв из Android приложения: ").append(rate).append(" звезды");

            themeEdit.setText(sb.toString());
            fromToEdit.setText("feedback@mail.example");
            // Only feedback mode makes the body editable. initViews disables it, so bill text
            // comes from fillLetter alone.
            textSendEmailEdit.setEnabled(true);
            textSendEmailEdit.requestFocus();
        }
    }

    /**
     * The views are looked up before initToolbar runs, because initToolbar may hide
     * signatureContainer.
     */
    private void initViews(){
        fromToEdit = (EditText) findViewById(R.id.from_to_sendemail);
        themeEdit = (EditText) findViewById(R.id.payment_theme);
        textSendEmailEdit = (EditText) findViewById(R.id.text_field_send_email);
        stampSign = (SwitchCompat) findViewById(R.id.stamp_sign);
        signatureContainer = (LinearLayout) findViewById(R.id.signature_layout);
        activity = this;

        initToolbar();

        fromToEdit.requestFocus();
        textSendEmailEdit.setEnabled(false);
    }

    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The switch compares strings with equals. An unknown caller keeps the layout's default
        // title and leaves the signature switch visible.
        switch (callerActivity) {
            case DETAILS_ACCOUNT_ACTIVITY_NAME:
                toolbar.setTitle("Реквизиты на e-mail");
                // The requisites share request takes no attach type, so the stamp and signature
                // switch is hidden here.
                signatureContainer.setVisibility(View.GONE);
                break;
            case OPEN_ACTIVITY_NAME:
                toolbar.setTitle("Счет на e-mail");
                break;
            case BILLS_LIST:
                toolbar.setTitle("Счет на e-mail");
                break;
            case RATE_ACTIVITY:
                toolbar.setTitle("Оставьте свой отзыв по улучшению приложения");
                signatureContainer.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        setSupportActionBar(toolbar);
        // The up arrow is replaced by a close icon. Its click reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.close);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email, menu);
        // Kept so the send action can be disabled while a request is in flight and re-enabled by
        // the reply callbacks.
        sendEmailItem = menu.findItem(R.id.send_email);
        return true;
    }

    /**
     * Sets the attachType field rather than returning a value. Stamp on gives FilesWithSign, and
     * stamp off gives FilesWithoutSign.
     */
    private void getAttachType() {
        if (stampSign.isChecked()) {
            attachType = Types.AttachType.FilesWithSign;
        } else {
            attachType = Types.AttachType.FilesWithoutSign;
        }
    }

    /**
     * Listener for Bill with bill Id
     */
    private void addGetBillListener () {
        if (connectivityGetBill == null) {
            connectivityGetBill = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetBill, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    // The cast assumes this listener type only ever delivers a ModelGetBill.
                    Types.ModelGetBill modelGetBill = (Types.ModelGetBill) model;
                    Types.BillInfo billInfo = modelGetBill.getBill();
                    bill = BillsModelDTO.build(SendEmailActivity.this, billInfo);

                    // Fills the subject from the bill's number and date before the contractor is
                    // requested.
                    fillThemeLetter(bill);

                    // Starts the second link of the chain. The contractor id comes from the loaded
                    // bill.
                    sendRequestContractorInfo(bill.getContractorId());
                    // Removing and nulling makes the listener one-shot, and lets
                    // addGetBillListener register again later.
                    Connectivity.getConnectivity().removeListener(connectivityGetBill);
                    connectivityGetBill = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }

    /**
     * Listener for Contractor
     */
    private void addModelContractorListener(){
        if (connectivityListenerModelContractor == null) {
            connectivityListenerModelContractor = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelContractor, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelContractor modelContractor = (Types.ModelContractor)model;

                    contragentsDTO = ContragentsDTO.build(SendEmailActivity.this, modelContractor.getContractor());

                    // The contractor's email goes into the recipient field and replaces anything
                    // typed before this reply.
                    getContractorInfo(contragentsDTO.getEmail());
                    // Firm requisites are requested only after the contractor reply, so fillLetter
                    // normally finds bill already set.
                    sendRequestFirmRequisites();

                    Connectivity.getConnectivity().removeListener(connectivityListenerModelContractor);
                    connectivityListenerModelContractor = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }

    /**
     * Listener for Firm requisites
     */
    private void addFirmRequisitesListener(){
        if (connectivityGetFirmrequisities == null) {
            connectivityGetFirmrequisities = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetFirmRequisites, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelGetFirmRequisites modelRequisites = (Types.ModelGetFirmRequisites)model;
                    firmRequisitesDTO  = FirmRequisitesDTO.build(SendEmailActivity.this, modelRequisites.getFirmRequisitesInfo());
                    fillLetter(firmRequisitesDTO);
                    Connectivity.getConnectivity().removeListener(connectivityGetFirmrequisities);
                    connectivityGetFirmrequisities = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });
        }
    }

    /**
     * Listener for Bill share
     */
    private void addDocShare(){
        // Registered at send time from sendEmail, not in onCreate, so it only hears share replies
        // that follow a send.
        if (connectivityDocShare == null) {
            connectivityDocShare = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelDocShare, new BaseReceiver() {

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);

                    // Snackbar.make needs a view, so the progress message is shown only when some
                    // view has focus.
                    if (getCurrentFocus() != null) {
                        Snackbar.make(getCurrentFocus(), "Отправка сообщения...", Snackbar.LENGTH_INDEFINITE).show();
                    }

                    AnalyticsHelper.billSendEmailEventAtGoogle(true);
                    AnalyticsHelper.billSendEmailEventAtYandex(true);

                    // Hides the cursors and keyboard so the form looks frozen while the message is
                    // being sent.
                    fromToEdit.setCursorVisible(false);
                    themeEdit.setCursorVisible(false);
                    textSendEmailEdit.setCursorVisible(false);
                    hideKeyboard(SendEmailActivity.this);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelDocShare modelDocShare = (Types.ModelDocShare)model;
                    // Feedback mode finishes directly. Bill modes go through onBackPressed, whose
                    // default branch calls the platform back handling.
                    if (isRateCallerActivity()) {
                        finish();
                    } else {
                        onBackPressed();
                    }
                    Connectivity.getConnectivity().removeListener(connectivityDocShare);
                    connectivityDocShare = null;

                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    showErrorToast(exception);
                    // The send item, disabled when sending, comes back so the user can retry.
                    sendEmailItem.setEnabled(true);
                }
            });
        }

    }

    /**
     * With nothing focused, a new View stands in so getWindowToken has a receiver.
     */
    private void hideKeyboard (Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();

        if (currentFocus == null) {
            currentFocus = new View(activity);
        }

        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * Add listener echo when action ModelShareFirmRequisites
     */
    private void addShareFirmRequisites () {
        // Like addDocShare, this is registered only when the user presses send.
        if (connectivityShareFirmRequisites == null) {
            connectivityShareFirmRequisites = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelShareFirmRequisites, new BaseReceiver() {
                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                    Snackbar.make(getCurrentFocus(), "Отправка сообщения...", Snackbar.LENGTH_INDEFINITE).show();
                    fromToEdit.setCursorVisible(false);
                    themeEdit.setCursorVisible(false);
                    textSendEmailEdit.setCursorVisible(false);
                    hideKeyboard(SendEmailActivity.this);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);

                    Types.ModelShareFirmRequisites modelShareFirmRequisites = (Types.ModelShareFirmRequisites)model;
                    // Re-enabled before finish, so the item is left usable whatever happens next.
                    sendEmailItem.setEnabled(true);
                    finish();

                    Connectivity.getConnectivity().removeListener(connectivityShareFirmRequisites);
                    connectivityShareFirmRequisites = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    showErrorToast(exception);
                    // The send item, disabled when sending, comes back so the user can retry.
                    sendEmailItem.setEnabled(true);
                }
            });
        }
    }

    private void addFirmAccountInfoListener() {
        if (connectivityGetFirmAccount == null) {
            connectivityGetFirmAccount = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelFirmAccountInfo, new BaseReceiver() {

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }

                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelFirmAccountInfo modelFirmAccountInfo = (Types.ModelFirmAccountInfo)model;

                    // In requisites mode the subject is rebuilt from the firm's short name. The
                    // bill reply also sets the subject, so whichever reply arrives later wins.
                    if (callerActivity.equals(DETAILS_ACCOUNT_ACTIVITY_NAME)) {
                        themeEdit.setText("Реквизиты " + modelFirmAccountInfo.getFirmAccountInfo().getShortName());
                    }

                    // In non-feedback modes, this reply is the point where the send action is
                    // re-enabled. It may come before the menu is created, whose item starts enabled.
                    if (sendEmailItem != null) sendEmailItem.setEnabled(true);
                    Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
                    connectivityGetFirmAccount = null;
                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                }
            });
        }
    }

    /**
     * Send ModelFirmAccountInfo request
     */
    private void sendFirmAccountInfo () {
        // An IOException is only printed, so the firm account reply and the send re-enable it
        // would trigger never happen.
        try {
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send model share firm requisites
     */
    private void sendShareFirmRequisites() {
        // Shares the requisites of firmId with the current subject and recipient text. The body
        // field is not sent.
        Connectivity.getConnectivity().sendRequestModelShareFirmRequisites(firmId, themeEdit.getText().toString(),
                fromToEdit.getText().toString());
    }

    private void sendRequestDocShare() {
        getAttachType();

        // The bill id falls back to 0 when the bill reply has not arrived yet.
        Connectivity.getConnectivity().sendRequestModelDocShare(
                bill != null ? bill.getId() : 0,
                Types.DocType.Bill,
                themeEdit.getText().toString(),
                textSendEmailEdit.getText().toString(),
                fromToEdit.getText().toString(),
                attachType);
    }

    private void sendRequestRateApp() {
        // Feedback goes through an external mail app chosen by the user, not the server. The
        // activity finishes right after the chooser starts.
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
        // "message/rfc822" limits the chooser to apps that handle email messages.
        builder.setType("message/rfc822");
        builder.setText(getEditText(textSendEmailEdit));
        builder.addEmailTo(getEditText(fromToEdit));
        builder.setSubject(getEditText(themeEdit));
        builder.startChooser();
        finish();
    }

    private void showErrorToast(BLException exception){
        Toast.makeText(getApplicationContext(), exception.getUIMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Send request for Firm requisites
     */
    private void sendRequestFirmRequisites() {
        try {
            Connectivity.getConnectivity().sendRequestGetFirmRequisites();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send request for Bill
     */
    private void sendRequestBill() {
        try {
            // A default BillInfo instance is passed along with the id for the requested bill.
            Connectivity.getConnectivity().sendRequestBill(billId, Types.BillInfo.getDefaultInstance());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send request for Contractor
     */
    private void sendRequestContractorInfo(int contractorId) {
        Connectivity.getConnectivity().sendRequestContractor(contractorId);
    }

    private void getContractorInfo(String contractorEmail) {
        // Copies the contractor's email into the recipient field.
        fromToEdit.setText(contractorEmail);
    }

    private void fillLetter(FirmRequisitesDTO firmRequisitesDTO) {
        // Formats dates as day, full month name and year in the device locale.
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        // The body is written only in bill modes and only once the bill is loaded. The format
        // string takes the bill number, the bill date and the firm's short name, in that order.
        if (bill != null && !callerActivity.equals(DETAILS_ACCOUNT_ACTIVITY_NAME)){
            textSendEmailEdit.setText(String.format(getString(R.string.send_email_text),
                    bill.getAccountNumber(),
                    formatterBillNumber.format(bill.getBillDate().getTime()), firmRequisitesDTO.getShortNameFirm()));
        }
    }

    private void fillThemeLetter(BillsModelDTO bill){
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

        // The subject format string takes the bill number and the formatted bill date, in that
        // order.
        themeEdit.setText(String
                .format(getString(R.string.email_theme),
                                bill.getAccountNumber(),
                        formatterBillNumber.format(bill.getBillDate().getTime())));

        // Records the stamp switch state on the bill at load time. Later toggles reach the request
        // only through attachType.
        bill.setUseStampSign(stampSign.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Matcher matcher = checkField.matcher(fromToEdit.getText().toString());

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.send_email) {
            // An invalid recipient shows a short message and sends nothing, so the item stays
            // enabled.
            if (!matcher.matches()) {
                Snackbar.make(getCurrentFocus(), "Не корректный email", Snackbar.LENGTH_SHORT).show();
            } else {
                sendEmail();
                // Disabled right after sending to block repeat sends. The error callbacks and the
                // requisites completion enable it again.
                sendEmailItem.setEnabled(false);
            }
        }

        return true;
    }

    private void sendEmail() {
        // Both share listeners are registered whatever the mode, though each mode fires at most
        // one of the two requests.
        addDocShare();
        addShareFirmRequisites();

        // The bill list and bill screen callers share the bill document. The account details
        // caller shares requisites. Any other value, feedback included, opens the email chooser.
        if (callerActivity.equals(BILLS_LIST) || (callerActivity.equals(OPEN_ACTIVITY_NAME) && !callerActivity.equals(RATE_ACTIVITY))) {
            sendRequestDocShare();
        } else if (callerActivity.equals(DETAILS_ACCOUNT_ACTIVITY_NAME)) {
            sendShareFirmRequisites();
        } else {
            sendRequestRateApp();
        }
    }

    private boolean isRateCallerActivity() {
        return callerActivity.equals(RATE_ACTIVITY);
    }

    /**
     * Listener Views
     */
    private void viewsListener() {
        fromToEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every keystroke. The text turns red while it fails the same regex the
                // send action uses.
                Matcher matcher = checkField.matcher(s.toString());

                if (!matcher.matches()) {
                    fromToEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                } else {
                    fromToEdit.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.divider_background));
                }
            }
        });
    }

    private String getEditText(EditText editText){
        return editText.getText().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the parent activity to YandexMetrica for resume tracking. onPause does the same
        // for pause.
        YandexMetrica.onResumeActivity(this.getParent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(this.getParent());
    }

    @Override
    public void onBackPressed() {
        // Back from requisites mode starts DetailsAccountActivity afresh and then finishes this
        // activity. Every other mode uses the default back behaviour.
        switch (callerActivity) {
            case DETAILS_ACCOUNT_ACTIVITY_NAME:
                Intent intent = new Intent(this, DetailsAccountActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }
}
