/*
 * Edits one bill on a single screen. On start it asks the server for a new draft when no bill id
 * arrived, or loads the existing bill, and in both cases it also asks for settlement accounts so
 * one can be prefilled. Every server call goes through the shared Connectivity object in the same
 * order: a typed listener is registered, then the request is sent, and the listener's onComplete
 * fills `bill`, the views and cached fields, then usually unregisters itself and nulls its field.
 * Child screens are started for a result, and onActivityResult merges what they return into
 * override fields that take precedence over the bill's own values; the sums are then fetched again
 * from the server. Saving builds a BillInfo from those overrides, falling back to the bill, and on
 * success opens the bill's view screen, while deleting hands a result back to the caller.
 */
package org.evrania.business.main.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.evrania.business.main.Constants;
import org.evrania.business.main.adapters.BillsPositionAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.dto.ContractsDTO;
import org.evrania.business.main.repository.BillsRepository;
import org.evrania.business.main.ui.customviews.RecyclerItemClickListener;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

/**
 * `bill` stays null until the draft or get-bill reply arrives; the click handlers for the child
 * screens and the switch and spinner listeners are installed from setDataToViews, which runs only
 * after that reply has set `bill`.
 */
public class BillsOpenEditActivity extends BLActivity {

    /**
     * The bill the caller passed in the "bill" extra. It is forwarded unchanged to every child
     * screen and to the result screens, and its date is the second choice for the bill date when
     * saving.
     */
    private BillsModelDTO billIntent;
    /**
     * 0 means a new bill. The id can later be replaced by a child's "billId" result or by the
     * cached id in onResume, and it is the id used for the sums and delete requests.
     */
    private int billId;
    /**
     * Stays 0 until the contragent screen returns an id; a non-zero value overrides the bill's
     * contractor id on save.
     */
    private int contragentId;
    /**
     * The last position a child screen returned, or null when the child sent none.
     */
    private Types.DocItem docItem;
    /**
     * The id the screen was opened with, kept apart from billId because billId can change. While
     * it is 0 the date view shows the current date, and the add-position screen receives this
     * value rather than billId.
     */
    private int initialBillId;
    /**
     * The note that is shown and saved. It starts empty, is filled from the bill in
     * setAddInfoToTextView, and is replaced only by a non-null note returned from a child.
     */
    private String currentNote;
    /**
     * The drafted or loaded bill. Most view setters and the save builder fall back to it whenever
     * no override field is set.
     */
    private BillsModelDTO bill;
    private RecyclerView recyclerViewBillsOpenEdit;
    private BillsPositionAdapter billsPositionAdapter;
    private TextView sumItogoView;
    private TextView viewDeleteBill;
    private ScrollView createBillScrollView;
    /**
     * Assigned in initViews for each new instance; because the field is static, it holds the
     * switch of the most recently created screen.
     */
    public static SwitchCompat ndsSwitch;
    private int settlementAccountId;
    /**
     * One calendar is shared by the bill-date picker, the deadline picker and the deadline's
     * minimum date, so choosing either date moves it. It starts at the moment the instance is
     * created.
     */
    private Calendar calendar = Calendar.getInstance();
    private Connectivity.ConnectivityListener connectivityCreateBillDraft;
    /**
     * Null until the user picks a bill date; once set, it is the first choice for the bill date on
     * save.
     */
    private Types.DateTime billDateTime;
    /**
     * The note from the latest child result. It is null whenever that child returned no note,
     * which is why currentNote keeps the last real one.
     */
    private String addInfo;
    private String bankName;
    /**
     * Null means the contract view keeps its current text, or shows the bill's project number when
     * that text is empty.
     */
    private String contractNumber;
    /**
     * Static NDS mode. It is taken from the bill in setDataToViews, changed by the spinner, sent
     * with every sums request and used on save while the switch is on.
     */
    public static Types.NdsMode ndsMode;
    private Connectivity.ConnectivityListener connectivityGetSettlementAccountsWithBalance;
    private Connectivity.ConnectivityListener connectivityForModelDocumentSums;
    private Connectivity.ConnectivityListener connectivityDeleteBill;
    /**
     * The positions shown in the list. The adapter is built on this same list object, so in-place
     * changes appear after notifyDataSetChanged, while replacing the object also needs a new
     * adapter.
     */
    private List<Types.DocItem> listBillDocItem = new ArrayList<>();
    private List<Types.DocItem> listBillDocItemUpdate = new ArrayList<>();
    /**
     * Created together with the instance. It is the last fallback for the bill date when no date
     * was picked and no bill was passed in.
     */
    private Calendar billDateCalendar = Calendar.getInstance();
    private SwitchCompat billContractSwitch;
    private TextView settlementAccountTitle;
    private RelativeLayout containerAddInfo;
    private LinearLayout containerContract;
    private LinearLayout containerSettlementAccount;
    private TextView deadTimeForBill;
    private String contragentName;
    private AppCompatSpinner ndsTypeSpinner;
    /**
     * The subject returned by the subject screen. It is static, so it outlives the instance until
     * onDestroy clears it.
     */
    public static String contractSubject;
    private TextView contractSubjectTextView;
    private TextView settlementAccount;
    private TextView contragentTextView;
    private TextView contragentEditTextView;
    private TextView dateBill;
    private TextView sumWithoutNdsTextView;
    private TextView sumNdsTextView;
    private TextView contract;
    private TextView addInfoTextView;
    /**
     * The contract chosen on the contract screen. While it is set and the bill is not a contract
     * bill, its fields go into the save request instead of the bill's project fields.
     */
    private ContractsDTO contractDTO;
    /**
     * Prefilled from the first account in the settlement-accounts reply, then replaced by the
     * settlement screen's result.
     */
    private String settlementNumber;
    private SwitchCompat contractSwitcher;
    /**
     * Null until the contract-bill switch is toggled; after that it overrides the bill's type on
     * save.
     */
    private Types.BillType billContract;
    private LinearLayout linearLayoutNdsType;
    private Toolbar toolbar;
    private EditText accountNumber;
    private LinearLayout relativeLayoutAddPosition;
    private RelativeLayout relativeLayoutContragents;
    private LinearLayout relativeLayoutHideSumNds;
    /**
     * Static catalogue type set before the add-position screen opens: 0 when the last position is
     * a Good, 1 when it is a Service, null for any other type. It is cleared in onDestroy.
     */
    public static Integer typePosition = null;
    /**
     * A copy of the last BillInfo sent for saving, handed on to the view screen once the save
     * succeeds.
     */
    private Types.BillInfo builtBillInfo;
    /**
     * Set by markTypePosition just before a save. A flag that has become true stays true for this
     * instance, and both flags feed the save analytics.
     */
    private boolean isGood;
    private boolean isService;
    /**
     * Upper bound for the integer part of the total. A total whose integer part is at or above
     * this value blocks the save in onOptionsItemSelected.
     */
    private final long SUMS_OF_POSITIONS = 1000000000L;
    private Connectivity.ConnectivityListener connectivitySaveBill;
    private Connectivity.ConnectivityListener connectivityGetBill;
    private LinearLayout containerAddInfoView;
    private Connectivity.ConnectivityListener connectivitySaveDocItem;
    private Types.DateTime deadTimeForBillDateTime;
    private LinearLayout containerContractSubject;

    /**
     * Runs when the instance is created, before onCreate, and points the shared Connectivity at
     * this activity as its context.
     */
    public BillsOpenEditActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: views must be bound before the adapter and
        // listeners use them, and each listener is registered before its request is sent, so the
        // reply has a receiver.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bills_check_open_edit);
        Intent intent = getIntent();
        // A missing extra gives 0, which selects the draft path below.
        billId = intent.getIntExtra("billId", 0);
        billIntent = (BillsModelDTO) intent.getSerializableExtra("bill");
        initialBillId = billId;
        currentNote = "";
        initViews();
        setToolbar();
        positionListItemClickListener();
        setDateBill();
        settlementAccountsWithBalanceListener();
        sendRequestSettlementAccountsWithBalance();
        // A new bill is created as a server draft; an existing one is fetched by id. Both replies
        // end in setDataToViews.
        if (billId == 0) {
            createBillDraft();
            sendRequestCreateBillDraft();
        } else {
            getBillSubscriber();
            sendRequestBill();
        }
        // The save, delete and doc-item listeners are registered up front, so they are ready
        // before the user can tap done or delete.
        saveBillSubscriber();
        deleteBillSubscriber();
        saveDocItemSubscriber();
        checkConnection();
    }

    /**
     * Looks up every view and wires the list. The adapter receives listBillDocItem itself, so the
     * activity and the adapter share one list.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        sumWithoutNdsTextView = (TextView) findViewById(R.id.sum_without_nds);
        sumNdsTextView = (TextView) findViewById(R.id.sum_nds);
        sumItogoView = (TextView) findViewById(R.id.sum_itogo);
        contragentTextView = (TextView) findViewById(R.id.contragent_textView);
        contragentEditTextView = (TextView) findViewById(R.id.contragent_edit_textView);
        contractSubjectTextView = (TextView) findViewById(R.id.contract_subject);
        settlementAccount = (TextView) findViewById(R.id.settlement_account);
        dateBill = (TextView) findViewById(R.id.date_bill);
        contract = (TextView) findViewById(R.id.contract);
        deadTimeForBill = (TextView) findViewById(R.id.dead_time_for_bill);
        addInfoTextView = (TextView) findViewById(R.id.add_info_textView);
        settlementAccountTitle = (TextView) findViewById(R.id.settlement_account_textView);
        accountNumber = (EditText) findViewById(R.id.account_number);
        ndsSwitch = (SwitchCompat) findViewById(R.id.nds_switch);
        billContractSwitch = (SwitchCompat) findViewById(R.id.bill_contract_switch);
        contractSwitcher = (SwitchCompat) findViewById(R.id.without_contract_switch);
        ndsTypeSpinner = (AppCompatSpinner) findViewById(R.id.nds_type_spinner);
        recyclerViewBillsOpenEdit = (RecyclerView) findViewById(R.id.recyclerView_bills_open_edit);
        relativeLayoutAddPosition = (LinearLayout) findViewById(R.id.layout_add_position);
        relativeLayoutContragents = (RelativeLayout) findViewById(R.id.layout_contragents);
        containerAddInfo = (RelativeLayout) findViewById(R.id.layout_add_info);
        containerAddInfoView = (LinearLayout) findViewById(R.id.layout_add_info_textView);
        containerContract = (LinearLayout) findViewById(R.id.layout_contract);
        containerSettlementAccount = (LinearLayout) findViewById(R.id.layout_settlement_account);
        viewDeleteBill = (TextView) findViewById(R.id.textView_delete_bill);
        linearLayoutNdsType = (LinearLayout) findViewById(R.id.nds_type_layout);
        containerContractSubject = (LinearLayout) findViewById(R.id.layout_contract_subject);
        containerAddInfoView = (LinearLayout) findViewById(R.id.layout_add_info_textView);
        relativeLayoutHideSumNds = (LinearLayout) findViewById(R.id.relative_nds);
        createBillScrollView = (ScrollView) findViewById(R.id.create_bill_scrollView);
        // A vertical linear layout shows the positions one under another.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewBillsOpenEdit.setLayoutManager(linearLayoutManager);
        billsPositionAdapter = new BillsPositionAdapter(getApplicationContext(), listBillDocItem);
        recyclerViewBillsOpenEdit.setAdapter(billsPositionAdapter);
        // A screen opened without a bill id gets no delete link.
        if (billId == 0) {
            viewDeleteBill.setVisibility(View.GONE);
        }
    }

    /**
     * Called from the draft and get-bill replies once `bill` is set. listeners() runs before
     * setSwitches, so the setChecked calls there fire the switch listeners whenever a switch
     * changes state; for the NDS switch that also requests the sums.
     */
    private void setDataToViews() {
        // Seeds the static NDS mode from the bill, so the first sums request uses the bill's mode
        // before the spinner is touched.
        ndsMode = bill.getNdsMode();
        listeners();
        setToolbar();
        setDateTimeForBill();
        // The bill number goes into the editable field, and that field's text is what the save
        // sends as the name.
        accountNumber.setText(bill.getAccountNumber());
        setNdsTypeToTextViewForBill();
        setSwitches();
        initDateBindDeadTimeBillToView();
        setSettlementNumberToTextViewForBill();
        setDeadTimeForBill();
        setContractToTextViewForBill();
        setContragentNameToTextViewForBill();
        setContractSubjectToTextView();
        setAddInfoToTextView();
        // Bills without NDS hide the row that shows the NDS sums.
        if (!bill.isNds()) relativeLayoutHideSumNds.setVisibility(View.GONE);
        // Asks the server for the sums once the views reflect the bill.
        saveDocItem();
    }

    /**
     * Looks only at the last position. For example, positions [Service, Good] put "good" into the
     * intent and set typePosition to 0; with an empty list, neither the intent nor typePosition
     * changes.
     */
    private void behaviourDependsOfDocItemType(Intent intent) {
        if (listBillDocItem.size() > 0) {
            if (listBillDocItem.get(listBillDocItem.size() - 1).getType() == Types.DocItemType.Good) {
                intent.putExtra("listGoodStocksCatalog", "good");
                typePosition = 0;
            } else if (listBillDocItem.get(listBillDocItem.size() - 1).getType() == Types.DocItemType.Service) {
                intent.putExtra("listGoodStocksCatalog", "service");
                typePosition = 1;
            } else {
                typePosition = null;
            }
        }
    }

    private void layoutOnClickListeners() {
        // Sends initialBillId rather than billId, together with the same context extras the other
        // child screens receive.
        relativeLayoutAddPosition.setOnClickListener(v -> {
            Intent intent = new Intent(BillsOpenEditActivity.this, AddPositionBillsActivity.class);
            intent.putExtra("billId", initialBillId);
            intent.putExtra("bill", billIntent);
            intent.putExtra("contractNumber", contractNumber);
            intent.putExtra("settlementNumber", settlementNumber);
            // The bill's own positions are passed, not listBillDocItem, so positions added on this
            // screen are not part of this extra.
            intent.putExtra("docItems", (Serializable) bill.getListBillDocItem());
            intent.putExtra("addInfo", addInfoTextView.getText().toString());
            intent.putExtra("contractSubject", contractSubjectTextView.getText().toString());
            intent.putExtra("isNdsFlag", ndsSwitch.isChecked());
            behaviourDependsOfDocItemType(intent);
            startActivityForResult(intent, REQUEST_CODE);
        });
        relativeLayoutContragents.setFocusable(true);
        // Opens the contragent picker. Its reply sets contragentId and contragentName in
        // onActivityResult.
        relativeLayoutContragents.setOnClickListener(v -> {
                    Intent intent = new Intent(BillsOpenEditActivity.this, ContragentsBillEditActivity.class);
                    intent.putExtra("billId", billId);
                    intent.putExtra("bill", billIntent);
                    intent.putExtra("contractNumber", contractNumber);
                    intent.putExtra("settlementNumber", settlementNumber);
                    intent.putExtra("docItems", (Serializable) bill.getListBillDocItem());
                    intent.putExtra("addInfo", addInfoTextView.getText().toString());
                    intent.putExtra("contractSubject", contractSubjectTextView.getText().toString());
                    intent.putExtra("isNdsFlag", ndsSwitch.isChecked());
                    // With FLAG_ACTIVITY_NO_HISTORY the contragent screen is not kept in the back
                    // stack once the user leaves it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivityForResult(intent, REQUEST_CODE);
                }
        );
        // The note can be opened from both the empty entry row and the row that shows the note.
        containerAddInfo.setOnClickListener(v -> startActivityForResult(AddInfoActivity.class));
        containerAddInfoView.setOnClickListener(v -> startActivityForResult(AddInfoActivity.class));
        containerContract.setOnClickListener(v -> startActivityForResult(ContractActivity.class));
        containerSettlementAccount.setOnClickListener(v -> startActivityForResult(SettlementAccountsActivity.class));
        // Sends the delete right away; deleteBillSubscriber closes the screen when the reply
        // arrives.
        viewDeleteBill.setOnClickListener(v -> sendRequestDeleteBill());
        containerContractSubject.setOnClickListener(v -> startActivityForResult(ContractSubjectActivity.class));
    }

    /**
     * A tap on a row opens the position editor with that position, its index and its local id. The
     * editor's result carries "docItemPosition", which onActivityResult uses to replace or remove
     * the item at the same index.
     */
    private void positionListItemClickListener() {
        recyclerViewBillsOpenEdit.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), recyclerViewBillsOpenEdit,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getApplicationContext(), EditPositionBillsActivity.class);
                                // Passes the item object found at the tapped index of the shared
                                // list.
                                intent.putExtra("docItems", listBillDocItem.get(position));
                                intent.putExtra("docItemPosition", position);
                                intent.putExtra("billId", billId);
                                // Passes the loaded bill, not the caller's billIntent as the other
                                // screens do, so `bill` must already be set when a row is tapped.
                                intent.putExtra("bill", bill);
                                intent.putExtra("isNdsFlag", bill.isNds());
                                intent.putExtra("callerActivity", CALLER_ACTIVITY);
                                intent.putExtra("local_id", listBillDocItem.get(position).getLocalId());
                                // The editor saves the item's type from "position": 0 Good, else Service.
                                intent.putExtra("position", listBillDocItem.get(position).getType() == Types.DocItemType.Good ? 0 : 1);
                                startActivityForResult(intent, REQUEST_CODE);
                            }

                            // Long taps do nothing.
                            @Override
                            public void onLongItemClick(View view, int position) {
                            }
                        }
                )
        );
    }

    /**
     * One request code serves every child screen, and onActivityResult never checks it; the
     * results are told apart by which extras are present.
     */
    private final int REQUEST_CODE = 1;
    /**
     * The editor receives this class's simple name as its caller.
     */
    private final String CALLER_ACTIVITY = getClass().getSimpleName();

    /**
     * Merges a child's reply into the override fields. The list is updated for a deleted, edited
     * or new position, and the NDS row follows the switch. The steps after the RESULT_OK block run
     * on every return, cancelled ones included, and request the sums again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            // A child that returns "billId" replaces it; the others (contract subject, additional
            // info, a forwarded new contragent) leave the bill's id as it is.
            billId = data.getIntExtra("billId", billId);

            // Overwritten on every successful return, and null when the child sent no bank name.
            bankName = data.getStringExtra("bankName");

            // Only a non-null subject replaces the stored one, so a reply without a subject keeps
            // the earlier one.
            if (data.getStringExtra("contractSubject") != null) {

                contractSubject = data.getStringExtra("contractSubject");

            }

            // Example: the note screen returns "abc", so currentNote becomes "abc"; a later
            // contract reply has no note, so addInfo is null and currentNote stays "abc".
            addInfo = data.getStringExtra("addInfo");

            if (addInfo != null) {

                currentNote = addInfo;

            }

            // The row that shows the note is hidden while the note is empty.
            if (currentNote.equals("")) {
                containerAddInfoView.setVisibility(View.GONE);
            } else {
                containerAddInfoView.setVisibility(View.VISIBLE);
            }

            addInfoTextView.setText(currentNote);

            if (contractSubject != null) {
                contractSubjectTextView.setText(contractSubject);
            }

            // The contract and its number arrive together, so both change only when a contract
            // object is present.
            if (data.getSerializableExtra("contract") != null) {

                contractDTO = (ContractsDTO) data.getSerializableExtra("contract");

                contractNumber = data.getStringExtra("contractNumber");

            }
            // 0 means no account was chosen, and the current account is kept.
            if (data.getIntExtra("settlementId", 0) != 0) {

                settlementAccountId = data.getIntExtra("settlementId", 0);

                settlementNumber = data.getStringExtra("settlementNumber");

            }
            // 0 means no contragent was chosen, and the current one is kept.
            if (data.getIntExtra("contragentId", 0) != 0) {

                contragentId = data.getIntExtra("contragentId", 0);

                contragentName = data.getStringExtra("contragentName");

            }

            docItem = (Types.DocItem) data.getSerializableExtra("docItems");

            // The editor reports a deleted position by its index; without "docItemPosition", index
            // 0 is removed.
            if (data.getBooleanExtra("flagDelete", false)) {

                listBillDocItem.remove(data.getIntExtra("docItemPosition", 0));
                billsPositionAdapter.notifyDataSetChanged();
            } else if (docItem != null) {

                billsPositionAdapter.notifyDataSetChanged();
                boolean alreadyInList = false;
                // Items match by local id, and the loop does not stop early, so any match in the
                // list counts.
                for (Types.DocItem listItem : listBillDocItem) {
                    if (listItem.getLocalId() == docItem.getLocalId()) alreadyInList = true;
                }
                // An edited position replaces the item at the returned index; then the sums are
                // requested and the doc-item listener is registered again if it had removed
                // itself.
                if (alreadyInList) {
                    listBillDocItem.remove(data.getIntExtra("docItemPosition", 0));
                    listBillDocItem.add(data.getIntExtra("docItemPosition", 0), docItem);
                    billsPositionAdapter.notifyDataSetChanged();
                    sendRequestModelDocumentSums();
                    saveDocItemSubscriber();
                } else if (listBillDocItem.isEmpty()) {
                    listBillDocItem = new ArrayList<>();
                    listBillDocItem.add(docItem);
                    billsPositionAdapter = new BillsPositionAdapter(getApplicationContext(), listBillDocItem);
                    recyclerViewBillsOpenEdit.setAdapter(billsPositionAdapter);
                } else {
                    // A new position is appended; its sums are requested by the saveDocItem call
                    // after this block.
                    listBillDocItem.add(docItem);
                    billsPositionAdapter.notifyDataSetChanged();
                }
            }

            // When the switch is on, the NDS sums row is shown; when it is off, this branch leaves
            // the row's visibility as it is.
            if (ndsSwitch==null){
                if (!bill.isNds()) relativeLayoutHideSumNds.setVisibility(View.GONE);
            }else {
                if (ndsSwitch.isChecked()) relativeLayoutHideSumNds.setVisibility(View.VISIBLE);        
            }
        }
        // The settlement setter falls back to `bill`, so it runs only once a bill has arrived.
        if (bill != null) {
            setSettlementNumberToTextViewForBill();
        }
        // Registers the sums listener if needed and requests the sums with the current billId,
        // mode and switch state.
        saveDocItem();
        setContractToTextViewForBill();
        setContragentNameToTextViewForBill();
        setContractSubjectToTextView();
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Keeps the soft keyboard hidden when this window gets focus again after a child screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Opens the contract, note, settlement and subject screens with the same context extras as the
     * contragent screen, minus its no-history flag. It reads `bill` and ndsSwitch, so both must be
     * set when it runs.
     */
    private void startActivityForResult(Class<?> activity) {
        Intent intent = new Intent(BillsOpenEditActivity.this, activity);
        intent.putExtra("billId", billId);
        intent.putExtra("bill", billIntent);
        intent.putExtra("contractNumber", contractNumber);
        intent.putExtra("settlementNumber", settlementNumber);
        intent.putExtra("docItems", (Serializable) bill.getListBillDocItem());
        intent.putExtra("addInfo", addInfoTextView.getText().toString());
        intent.putExtra("contractSubject", contractSubjectTextView.getText().toString());
        intent.putExtra("isNdsFlag", ndsSwitch.isChecked());
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Runs once in onCreate with an empty title, and again in setDataToViews, where the bill
     * number goes into the title string.
     */
    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        toolbar.setTitle("");
        if (bill != null)
            toolbar.setTitle(String.format(getString(R.string.bill_activity_title), bill.getAccountNumber()));
        toolbar.setNavigationOnClickListener(
                view -> onBackPressed());
        setSupportActionBar(toolbar);
    }

    /**
     * A subject returned by the subject screen takes precedence over the bill's own subject.
     */
    private void setContractSubjectToTextView() {
        contractSubjectTextView.setText(
                contractSubject == null ? bill.getContractSubject() : contractSubject
        );
    }

    private void setAddInfoToTextView() {
        // Until a note comes back from the note screen, the note kept for results and the save is
        // the bill's own.
        if (addInfo == null) currentNote = bill.getAdditionalInfo();
        addInfoTextView.setText(
                (addInfo == null ?
                        (bill.getAdditionalInfo()) : (addInfo)
                )
        );
        // The note row is hidden only when no note was returned and the bill's note is empty.
        if (addInfo == null && bill.getAdditionalInfo().equals(""))
            containerAddInfoView.setVisibility(View.GONE);
        else
            containerAddInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * Day, full month name and four-digit year in the device locale. A screen opened without an id
     * shows the date held in calendar; an existing bill shows its own bill date.
     */
    private void setDateTimeForBill() {
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        dateBill.setText(
                formatterBillNumber.format(
                        initialBillId == 0 ?
                                calendar.getTime() : bill.getBillDate().getTime()
                )
        );
    }

    /**
     * When the bill has no deadline, the view keeps the text from its layout.
     */
    private void initDateBindDeadTimeBillToView() {
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        if (bill.getDeadTimeForBill() != null) {
            deadTimeForBill.setText(formatterBillNumber.format(bill.getDeadTimeForBill().getTime()));
        }
    }

    /**
     * The contract-bill switch follows the bill type. The NDS switch stays off for a bill whose id
     * is 0, even when its NDS flag is set, and is on only for a saved bill that has NDS.
     */
    private void setSwitches() {
        billContractSwitch.setChecked(bill.getBillType() == Types.BillType.BiilContract);
        ndsSwitch.setChecked(bill.getId() != 0 && bill.getIsNds());
        if (ndsSwitch.isChecked()) {
            linearLayoutNdsType.setVisibility(View.VISIBLE);
        } else {
            linearLayoutNdsType.setVisibility(View.GONE);
        }
        // A contract bill shows the subject row in place of the contract row; an ordinary bill
        // shows the contract row.
        if (billContractSwitch.isChecked()) {
            containerContractSubject.setVisibility(View.VISIBLE);
            containerContract.setVisibility(View.GONE);
        } else {
            containerContractSubject.setVisibility(View.GONE);
            containerContract.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Precedence: a name returned by the contragent screen, then any text already in the view,
     * then the bill's contractor name. Example: with no returned name and an empty view, the
     * bill's name is shown.
     */
    private void setContragentNameToTextViewForBill() {
        contragentTextView.setText(contragentName == null ?
                contragentTextView.getText().length() == 0 ? bill.getContractorName() : contragentTextView.getText().toString() : contragentName
        );
    }

    /**
     * Same precedence as the contragent name: a chosen or prefilled number, then the text already
     * shown, then the bill's own settlement account.
     */
    private void setSettlementNumberToTextViewForBill() {
        settlementAccount.setText(settlementNumber == null ?
                settlementAccount.getText().length() == 0 ?
                        bill.getSettlementAccount() :
                        settlementAccount.getText().toString() :
                settlementNumber
        );
    }

    /**
     * Same precedence for the contract: the number returned with a contract, then the current
     * text, then the bill's project number.
     */
    private void setContractToTextViewForBill() {
        contract.setText(contractNumber == null ?
                contract.getText().length() == 0 ? bill.getProjectNumber() : contract.getText().toString() : contractNumber
        );
    }

    /**
     * The spinner is filled from a string array, and the entry selected at first comes from the
     * bill's mode.
     */
    private void setNdsTypeToTextViewForBill() {
        ArrayAdapter<String> ndsTypeAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bills_edit_spinner_style);
        ndsTypeAdapter.setDropDownViewResource(R.layout.bills_edit_spinner_dropdown_style);
        Resources res = getResources();
        String[] ndsTypes = res.getStringArray(R.array.nds_types_array);
        ndsTypeAdapter.addAll(ndsTypes);
        ndsTypeSpinner.setAdapter(ndsTypeAdapter);
        ndsTypeSpinner.setSelection(getPositionType());
    }

    /**
     * Index 0 for NdsInside and index 1 for any other mode, including NdsNone.
     */
    private int getPositionType() {
        return bill.getNdsMode() == Types.NdsMode.NdsInside ? 0 : 1;
    }

    /**
     * Installs the click handlers and the change listeners. Each NDS change (switch or spinner)
     * requests the sums again, so the three sums views follow the chosen mode.
     */
    private void listeners() {
        layoutOnClickListeners();
        ndsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ndsSwitch.isChecked()) {
                linearLayoutNdsType.setVisibility(View.VISIBLE);
                relativeLayoutHideSumNds.setVisibility(View.VISIBLE);
            } else {
                linearLayoutNdsType.setVisibility(View.GONE);
                relativeLayoutHideSumNds.setVisibility(View.GONE);
            }
            saveDocItem();
        });
        // Turning the no-contract switch on hides the contract row and clears the contract;
        // turning it off only shows the row again.
        contractSwitcher.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (contractSwitcher.isChecked()) {
                containerContract.setVisibility(View.GONE);
                resetContract();
            } else {
                containerContract.setVisibility(View.VISIBLE);
            }
        });
        // Stores the chosen type for the save and changes the toolbar title format. The contract
        // title is set only when the bill has a number.
        billContractSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (billContractSwitch.isChecked()) {
                billContract = Types.BillType.BiilContract;
                containerContractSubject.setVisibility(View.VISIBLE);
                containerContract.setVisibility(View.GONE);
                if (bill.getAccountNumber() != null) {
                    toolbar.setTitle(String.format(getString(R.string.bill_contract_activity_title), bill.getAccountNumber()));
                }
            } else {
                billContract = Types.BillType.BillDefault;
                containerContractSubject.setVisibility(View.GONE);
                containerContract.setVisibility(View.VISIBLE);
                toolbar.setTitle(String.format(getString(R.string.bill_activity_title), bill.getAccountNumber()));
            }
        });

        ndsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected label text picks the mode: one label gives NdsInside, the other
                // gives NdsTop, and any other text gives NdsNone.
                String selectNdsType = parent.getItemAtPosition(position).toString();
                switch (selectNdsType) {
                    case "В том числе":
                        ndsMode = Types.NdsMode.NdsInside;
                        break;
                    case "Сверху":
                        ndsMode = Types.NdsMode.NdsTop;
                        break;
                    default:
                        ndsMode = Types.NdsMode.NdsNone;
                        break;
                }
                saveDocItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Any change to the contragent name puts back the normal color on the label that
        // sendRequestSaveBill turns red.
        contragentTextView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                contragentEditTextView.setTextColor(ImageUtils.getColor(BillsOpenEditActivity.this, android.R.color.primary_text_light));
            }
        });
    }

    /**
     * Clears the shown number, then clears either the chosen contract or, when none was chosen,
     * the bill's project fields. The save reads the same source, so the cleared values are the
     * ones sent.
     */
    private void resetContract() {
        contract.setText("");
        if (contractDTO != null) {
            contractDTO.setProjectNumberContract("");
            contractDTO.setContractDate(null);
            contractDTO.setContractName("");
            contractDTO.setId(0);
        } else {
            bill.setProjectNumber("");
            bill.setProjectName("");
            bill.setProjectId(0);
            bill.setProjectDate(null);
        }
    }

    /**
     * Registers the sums listener first, so the reply has a receiver, then sends the request; no
     * doc item is saved here.
     */
    private void saveDocItem() {
        documentSumsSubscriber();
        sendRequestModelDocumentSums();
    }

    /**
     * The picker is built once, starting from calendar's date at that moment. A chosen date is
     * written into the shared calendar, shown, and kept in milliseconds as billDateTime for the
     * save.
     */
    private void setDateBill() {
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            dateBill.setText(simpleDateFormat.format(calendar.getTime()));
            billDateTime = DateTimeUtils.buildDateTime(calendar, Types.DateTime.TimeSpanScale.MILLISECONDS);
        };
        final DatePickerDialog datePicker = new DatePickerDialog(BillsOpenEditActivity.this, date,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dateBill.setOnClickListener(v -> {
            if (!datePicker.isShowing()) {
                datePicker.show();
            }
        });
    }

    /**
     * The deadline picker starts at the bill's deadline, or at calendar's date when the bill has
     * none. A chosen date is written into the shared calendar and the bill, shown, and kept as
     * deadTimeForBillDateTime for the save.
     */
    private void setDeadTimeForBill() {
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            bill.setDeadTimeForBill(calendar);
            deadTimeForBill.setText(simpleDateFormat.format(calendar.getTime()));
            deadTimeForBillDateTime = DateTimeUtils.buildDateTime(calendar, Types.DateTime.TimeSpanScale.MILLISECONDS);
        };
        final DatePickerDialog deadTimeDatePicker = new DatePickerDialog(BillsOpenEditActivity.this, date,
                bill.getDeadTimeForBill() != null ? bill.getDeadTimeForBill().get(Calendar.YEAR) : calendar.get(Calendar.YEAR),
                bill.getDeadTimeForBill() != null ? bill.getDeadTimeForBill().get(Calendar.MONTH) : calendar.get(Calendar.MONTH),
                bill.getDeadTimeForBill() != null ? bill.getDeadTimeForBill().get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH));
        deadTimeForBill.setOnClickListener(v -> {
            if (!deadTimeDatePicker.isShowing()) {
                deadTimeDatePicker.show();
            }
        });
        // Applied once, when the picker is built.
        setMinDateDeadTimeBill(deadTimeDatePicker);
    }

    /**
     * The earliest allowed deadline is the date held in the shared calendar when this runs.
     */
    private void setMinDateDeadTimeBill(DatePickerDialog deadTimeDatePicker) {
        if (calendar != null) {
            deadTimeDatePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
        }
    }

    /**
     * The done action first requires a contragent in the label and an integer part of the total
     * below the limit; sendRequestSaveBill then checks the contragent, settlement account and
     * positions again before building the request.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == R.id.action_done_bill) {
            checkConnection();
            if (contragentEditTextView.getText().toString().isEmpty()) {
                showSnack(getCurrentFocus(), "Веберите контрагента");
            } else if (Long.parseLong(clipLongBeforePointGetValue()) >= SUMS_OF_POSITIONS) {
                showSnack(getCurrentFocus(), "Сумма позиции не должна привышать миллиард");
            } else {
                sendRequestSaveBill();
            }
            result = true;
        } else
            switch (item.getItemId()) {
                // The toolbar's home item closes the screen without saving.
                case android.R.id.home:
                    finish();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
            }
        return result;
    }

    /**
     * Keeps the text before the first comma of the shown total; text with no comma is returned
     * whole.
     */
    private String clipLongBeforePointGetValue() {
        String value = sumItogoView.getText().toString();
        String[] intParse = value.split("\\,", 2);
        return intParse[0];
    }

    private void showSnack(View view, String string) {
        Snackbar.make(view, string, Snackbar.LENGTH_SHORT)
                .show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the menu that holds the done action.
        getMenuInflater().inflate(R.menu.menu_bills_check_open_edit_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registers the draft listener once (the field guards against a second one). The reply builds
     * the bill, stores it in the repository, fills the views and the list, and unregisters the
     * listener. After an error only a toast appears, and the listener stays registered until
     * onDestroy.
     */
    private void createBillDraft() {

        if (connectivityCreateBillDraft == null) {
            connectivityCreateBillDraft = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelCreateBillDraft,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelCreateBillDraft modelCreateBillDraft = (Types.ModelCreateBillDraft) model;
                            bill = BillsModelDTO.buildCreateBillDraft(modelCreateBillDraft.getBill());
                            BillsRepository.getRepos().saveBill(bill);
                            setDataToViews();
                            // The adapter is given the draft's own positions.
                            billsPositionAdapter.update(bill.getListBillDocItem());
                            Connectivity.getConnectivity().removeListener(connectivityCreateBillDraft);
                            connectivityCreateBillDraft = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                            Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    private void sendRequestCreateBillDraft() {
        Connectivity.getConnectivity().sendRequestCreateBillDraft();
    }

    /**
     * Registered once. When the reply's list is not empty, its first account becomes the prefilled
     * number and id; an empty list leaves both as they were. The listener unregisters itself after
     * a reply.
     */
    private void settlementAccountsWithBalanceListener() {

        if (connectivityGetSettlementAccountsWithBalance == null) {
            connectivityGetSettlementAccountsWithBalance = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalance,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelGetSettlementAccounts modelSettlementAccounts = (Types.ModelGetSettlementAccounts) model;
                            List<BillsModelDTO> billsModelDTOs = BillsModelDTO
                                    .buildSettlementAccountsWithBalanceList(getApplicationContext(), modelSettlementAccounts);
                            if (!billsModelDTOs.isEmpty()) {
                                settlementNumber = billsModelDTOs.get(0).getSettlementNumber();
                                settlementAccountId = billsModelDTOs.get(0).getSettlementAccountId();
                                setSettlementNumberToTextViewForBill();
                            }
                            Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountsWithBalance);
                            connectivityGetSettlementAccountsWithBalance = null;

                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    private void sendRequestSettlementAccountsWithBalance() {

        // An IOException is only printed, and no reply follows, so the account is not prefilled.
        try {
            Connectivity.getConnectivity().sendRequestSettlementAccountsWithBalance();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same flow as the draft listener, but the bill is built from the full get-bill reply; an
     * error leaves the listener registered and shows nothing.
     */
    private void getBillSubscriber() {

        if (connectivityGetBill == null) {
            connectivityGetBill = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetBill,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelGetBill modelGetBill = (Types.ModelGetBill) model;

                            bill = BillsModelDTO
                                    .buildBill(getApplicationContext(), modelGetBill);
                            BillsRepository.getRepos().saveBill(bill);
                            setDataToViews();
                            billsPositionAdapter.update(bill.getListBillDocItem());
                            // Removed after the first reply, so later get-bill replies no longer
                            // reach this screen.
                            Connectivity.getConnectivity().removeListener(connectivityGetBill);
                            connectivityGetBill = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    /**
     * On success it stores the saved bill, sends the analytics, unregisters itself, opens the view
     * screen with the server's id, the positions and the sent BillInfo, and closes this screen.
     */
    private void saveBillSubscriber() {

        if (connectivitySaveBill == null) {
            connectivitySaveBill = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelSaveBill,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelSaveBill modelSaveBill = (Types.ModelSaveBill) model;
                            BillsRepository.getRepos().saveBill(BillsModelDTO.buildSaveBill(modelSaveBill));
                            // Аналитика для Гугла
                            AnalyticsHelper.billSaveEventAtGoogle(isGood, isService);
                            // Аналитика для Яндекса
                            AnalyticsHelper.billSaveEventAtYandex(isGood, isService);

                            AnalyticsHelper.createBillEventAnalytics();
                            // The contract event is sent only when the saved bill has a project
                            // number.
                            if (!modelSaveBill.getBill().getProjectNumber().isEmpty()) {
                                AnalyticsHelper.createContractInBillEventAnalytics();
                            }
                            Connectivity.getConnectivity().removeListener(connectivitySaveBill);
                            connectivitySaveBill = null;
                            Intent intent = new Intent(getApplicationContext(), BillsOpenActivity.class);
                            // The id comes from the server's reply, so a newly created bill opens
                            // under its assigned id.
                            intent.putExtra("billId", modelSaveBill.getBill().getId());
                            intent.putExtra("bill", billIntent);
                            // Передача нового списка позиций
                            intent.putExtra("listDocItems", (Serializable) (listBillDocItemUpdate.size() == 0 ? listBillDocItem : listBillDocItemUpdate));
                            intent.putExtra("build", builtBillInfo);
                            intent.putExtra("createBill", true);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);

                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    /**
     * A successful delete returns RESULT_OK to the caller with flagDelete, the id, the caller's
     * bill and the bill's positions, then closes this screen.
     */
    private void deleteBillSubscriber() {
        if (connectivityDeleteBill == null) {
            connectivityDeleteBill = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelDeleteBill,
                    new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelDeleteBill modelDeleteBill = (Types.ModelDeleteBill) model;
                            Connectivity.getConnectivity().removeListener(connectivityDeleteBill);
                            connectivityDeleteBill = null;
                            Intent intent = new Intent();
                            intent.putExtra("billId", billId);
                            intent.putExtra("bill", billIntent);
                            intent.putExtra("flagDelete", true);
                            // Reads `bill`, so the delete reply expects a bill to have been
                            // loaded.
                            intent.putExtra("listDocItems", (Serializable) bill.getListBillDocItem());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    private void sendRequestBill() {

        try {
            // The request carries the bill id and a default BillInfo instance.
            Connectivity.getConnectivity().sendRequestBill(billId,
                    Types.BillInfo.getDefaultInstance());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Validates in order: a contragent (label turns red and the view scrolls to the top), a
     * settlement account (title turns red), then at least one position. Only when all three pass
     * does it fill the builder, each value taken from an override field when set and from the bill
     * otherwise.
     */
    private void sendRequestSaveBill() {
        Types.BillInfo.Builder builder = Types.BillInfo.newBuilder();

        if (contragentTextView.getText().toString().isEmpty()) {
            contragentEditTextView.setTextColor(ImageUtils.getColor(this, R.color.red));
            Snackbar.make(createBillScrollView, "Выберите контрагента", Snackbar.LENGTH_SHORT).show();
            createBillScrollView.smoothScrollTo(0, 0);
        } else if (settlementAccount.getText().toString().isEmpty()) {
            settlementAccountTitle.setTextColor(ImageUtils.getColor(this, R.color.red));
            Snackbar.make(getCurrentFocus(), "Выберите расчетный счет", Snackbar.LENGTH_SHORT).show();
        } else if (listBillDocItem.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Не выбраны позиции счёта.", Toast.LENGTH_LONG).show();
        } else {

            builder.setId(bill.getId());

            builder.setName(accountNumber.getText().toString());

            // 0 means no contragent was chosen here, so the bill's contractor id is kept.
            builder.setContractorId(contragentId == 0 ? bill.getContractorId() : contragentId);

            builder.setContractorName(contragentTextView.getText().toString());

            // Предмет договора передаётся только для счёта-договора
            if (!billContractSwitch.isChecked()) {
                builder.setContractSubject(
                        ""
                );
            } else {
                builder.setContractSubject(
                        contractSubject == null ? bill.getContractSubject() : contractSubject
                );
            }

            builder.setContractSubject(billContractSwitch.isChecked() ?
                            (contractSubject == null ? bill.getContractSubject() : contractSubject) : ""
            );

            // The NDS flag is taken from the switch as it stands now.
            builder.setIsNds(ndsSwitch.isChecked());

            // With the switch off the mode is NdsNone; with it on, the spinner's mode, or the
            // bill's when none was set.
            builder.setNdsMode(ndsSwitch.isChecked() ?
                            (ndsMode == null ? bill.getNdsMode() : ndsMode) : Types.NdsMode.NdsNone
            );

            // A toggled switch decides the type; otherwise the bill's type is kept.
            builder.setType(billContract == null ? bill.getBillType() : billContract);

            // The chosen or prefilled number is preferred, then whatever the view shows.
            builder.setSettlementAccount(settlementNumber == null ?
                            settlementAccount.getText().toString() : settlementNumber
            );

            // An id of 0 means none was chosen, and the bill's own settlement account id is sent.
            builder.setSettlementAccountId(settlementAccountId == 0 ?
                            bill.getBillSettlementAccountId() : settlementAccountId
            );

            // These fields are not edited on this screen and are passed through from the bill.
            builder.setUseStampSign(bill.isUseStampSign());

            builder.setOnlineGuid(bill.getOnlineGuid());

            builder.setIsOnline(bill.isOnline());

            builder.setOnHands(bill.getOnHands());

            builder.setComment(bill.getComment());

            // Sends the note shown on screen, or the bill's own note if currentNote is null.
            builder.setAdditionalInfo(
                    currentNote == null ? bill.getAdditionalInfo() : currentNote
            );

            builder.setPaymentStatus(bill.getPaymentStatus());

            builder.setBankName(bill.getBankName());

            builder.setDocumentBaseId(bill.getDocumentBaseId());

            // Precedence: the date picked here, then the caller's bill date, then
            // billDateCalendar.
            builder.setBillDate(
                    billDateTime == null ?
                            billIntent == null ?
                                    DateTimeUtils.buildDateTime( billDateCalendar, Types.DateTime.TimeSpanScale.MILLISECONDS )
                                    : DateTimeUtils.buildDateTime( billIntent.getBillDate(), Types.DateTime.TimeSpanScale.MILLISECONDS )
                            : billDateTime
            );

            // A deadline picked here wins; otherwise the bill's deadline is converted.
            if (deadTimeForBillDateTime != null) {
                builder.setDeadTimeForBill(deadTimeForBillDateTime);
            } else {
                builder.setDeadTimeForBill(
                        DateTimeUtils.buildDateTime(bill.getDeadTimeForBill(), Types.DateTime.TimeSpanScale.MILLISECONDS)
                );
            }

            // Project fields are sent only for an ordinary bill: from the chosen contract when
            // there is one, otherwise from the bill. A contract bill leaves them at the builder's
            // defaults.
            if (contractDTO != null && !billContractSwitch.isChecked()) {
                builder.setProjectId(contractDTO.getId());
                builder.setProjectNumber(contractDTO.getProjectNumberContract());
                builder.setProjectName(contractDTO.getContractName());
                builder.setProjectDate(
                        DateTimeUtils.buildDateTime(contractDTO.getContractDate(), Types.DateTime.TimeSpanScale.MILLISECONDS)
                );
            } else if (!billContractSwitch.isChecked()) {
                builder.setProjectId(bill.getProjectId());
                builder.setProjectNumber(bill.getProjectNumber());
                builder.setProjectName(bill.getProjectName());
                builder.setProjectDate(
                        bill.getProjectDate() == null ? Types.BillInfo.newBuilder().getProjectDate() : bill.getProjectDate()
                );
            }
            // Sets the good and service flags the save analytics read once the reply arrives.
            markTypePosition();
            // The kept copy and the request are built from the same builder state, so the view
            // screen receives what was sent.
            builtBillInfo = builder.build();
            Connectivity.getConnectivity().sendRequestSaveBill(builder.build());

        }

    }

    private void sendRequestDeleteBill() {

        try {
            Connectivity.getConnectivity().sendRequestDeleteBill(billId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any position that is not a Good counts as a service. Example: [Good, Service] sets both
     * flags; [Good, Good] sets only isGood.
     */
    private void markTypePosition() {

        for (int i = 0; i < listBillDocItem.size(); i++) {

            if (listBillDocItem.get(i).getType() == Types.DocItemType.Good) {

                isGood = true;

            } else {

                isService = true;

            }
        }
    }


    /**
     * Uses a BaseReceiver rather than a ProgressReceiver. Its reply only unregisters the listener,
     * and onActivityResult registers it again after a position is edited.
     */
    private void saveDocItemSubscriber() {
        if (connectivitySaveDocItem == null) {
            connectivitySaveDocItem = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelSaveDocItem,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Connectivity.getConnectivity().removeListener(connectivitySaveDocItem);
                            connectivitySaveDocItem = null;
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }


    /**
     * Unlike the other listeners, this one stays registered after a reply, so each later sums
     * reply updates the three views; onDestroy removes it.
     */
    private void documentSumsSubscriber() {

        if (connectivityForModelDocumentSums == null) {
            connectivityForModelDocumentSums = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelDocumentSums,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object model) {
                            super.onComplete(model);
                            Types.ModelDocumentSums modelDocumentSums = (Types.ModelDocumentSums) model;
                            sumNdsTextView.setText(String.format(BillsOpenEditActivity.this
                                    .getString(R.string.bill_format_sum), modelDocumentSums.getSumNDS()));
                            sumWithoutNdsTextView.setText(String.format(BillsOpenEditActivity.this
                                    .getString(R.string.bill_format_sum), modelDocumentSums.getSum()));
                            // The total is written with the same format string, and
                            // onOptionsItemSelected later reads its integer part back from this
                            // view.
                            sumItogoView.setText(String.format(BillsOpenEditActivity.this
                                    .getString(R.string.bill_format_sum), modelDocumentSums.getSumWithNDS()));
                        }

                        @Override
                        protected void onError(BLException exception) {
                            super.onError(exception);
                        }

                        @Override
                        protected void onStart(Object model) {
                            super.onStart(model);
                        }
                    }
            );
        }
    }

    private void sendRequestModelDocumentSums() {
        // The sums are requested by bill id with the current mode and switch state, so they follow
        // an unsaved NDS change.
        Connectivity.getConnectivity().sendRequestModelDocumentSums(billId, Types.DocType.Bill, ndsMode, ndsSwitch.isChecked());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells YandexMetrica about the pause, passing the parent activity.
        YandexMetrica.onPauseActivity(getParent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(getParent());
        // Writing before reading keeps a non-zero billId as it is; when billId is 0, a cached id
        // from earlier, if there is one, replaces it.
        saveBillIdInCache();
        setBillIdFromCache();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after each resume, so a title made red by the save check turns normal again once an
        // account is shown.
        markFineSettlementAccount();
    }

    private void saveBillIdInCache() {
        // A zero id is never cached.
        if (billId != 0) {
            MDApplication.getCache().put(Constants.SAVE_BILL_ID, billId);
        }
    }

    private void setBillIdFromCache() {
        if (MDApplication.getKeyCache(Constants.SAVE_BILL_ID) != null) {
            try {
                billId = (Integer) MDApplication.getKeyCache(Constants.SAVE_BILL_ID);
            } catch (ClassCastException c) {
                billId = 0;
            }
        }
    }

    /**
     * Called from onDestroy, so the cached id does not outlive the screen.
     */
    private void clearBillIdCache() {
        MDApplication.getCache().remove(Constants.SAVE_BILL_ID);
    }

    /**
     * Static fields outlive the instance, so the shared subject, catalogue type and the editor's
     * NDS type are reset here, and the cached bill id is dropped. The receivers still registered
     * (after an error, or when the screen is left before a reply) are unregistered, so later
     * replies no longer reach this closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Connectivity.getConnectivity().removeListener(connectivityCreateBillDraft);
        Connectivity.getConnectivity().removeListener(connectivityGetSettlementAccountsWithBalance);
        Connectivity.getConnectivity().removeListener(connectivityGetBill);
        Connectivity.getConnectivity().removeListener(connectivityForModelDocumentSums);
        Connectivity.getConnectivity().removeListener(connectivitySaveBill);
        Connectivity.getConnectivity().removeListener(connectivityDeleteBill);
        Connectivity.getConnectivity().removeListener(connectivitySaveDocItem);
        contractSubject = null;
        typePosition = null;
        EditPositionBillsActivity.ndsType =null;
        clearBillIdCache();
    }

    private void markFineSettlementAccount() {
        // The color is reset only when an account number is shown.
        if (!settlementAccount.getText().toString().isEmpty()) {
            settlementAccountTitle.setTextColor(ContextCompat.getColor(this, android.R.color.tab_indicator_text));
        }
    }
}
