/*
 * Shows one bill, loading it from the server on every resume, and lets the user change its payment
 * status or open its positions and related screens. In onPostResume, addGetBillListener registers
 * a one-shot receiver and sendRequestBill asks for the bill by billId. When the response arrives,
 * the receiver builds the bill field, saves it to BillsRepository and fills every view, the status
 * spinner and the position list from it. Picking a new status in the spinner rebuilds the whole
 * bill with only the status replaced and sends a save request, whose response is logged to
 * analytics. Most view-filling methods dereference bill, so they run only after the get-bill
 * response.
 */
package org.evrania.business.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.evrania.business.main.adapters.BillsPositionAdapter;
import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.repository.BillsRepository;
import org.evrania.business.main.ui.customviews.RecyclerItemClickListener;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.business.main.utils.SimpleDropView;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.ProgressReceiver;
import org.evrania.ui.connectivitylayer.Types;

public class BillsOpenActivity extends BLActivity {

    /**
     * One request code serves both the bill editor and the position editor, so onActivityResult
     * treats results from either screen the same way.
     */
    private final int REQUEST_CODE = 1;
    /**
     * The class's simple name, sent as the callerActivity extra to the email, contract-subject and
     * position screens.
     */
    private final String CALLER_ACTIVITY = getClass().getSimpleName();

    private TextView contragentTextView;
    private TextView accountNumberView;
    private TextView bankName;
    private TextView payStatusTextView;
    private TextView sumWithoutNdsTextView;
    private TextView sumNdsTextView;
    private TextView sumItogoTextView;
    private TextView billType;
    private TextView addInfo;
    private TextView addInfoTextView;
    private TextView contractSubject;
    private TextView contractExhibitedView;

    private BillsPositionAdapter billsPositionAdapter;
    private Connectivity.ConnectivityListener connectivityGetBill;
    private Connectivity.ConnectivityListener connectivitySaveBill;

    private RecyclerView recyclerViewBillsOpen;
    private Toolbar toolbar;
    private LinearLayout containerForSendEmail;
    private LinearLayout containerContractSubject;
    private RelativeLayout relativeLayoutNdsType;
    private LinearLayout relativeLayoutAddInfoTextView;
    private LinearLayout relativeLayoutHideSumNds;
    /**
     * Set only when the get-bill response arrives; it stays null until then.
     */
    private BillsModelDTO bill;
    /**
     * Taken from the bill extra or the repository and forwarded unchanged to the editor; server
     * responses do not replace it.
     */
    private BillsModelDTO billIntent;
    private LinearLayout contractExhibitedContainer;
    private AppCompatSpinner statusDropView;
    /**
     * Counts onItemSelected calls since the spinner was last set up; initDropViewAdapter resets it
     * to 0 on each load.
     */
    private int counter;
    /**
     * Defaults to 0 when no extra is present; the row click handler treats 0 as the create-bill
     * flow.
     */
    private int billId;
    /**
     * Replaced in onCreate and onActivityResult by the listDocItems extra, which is null when that
     * extra is absent.
     */
    private List<Types.DocItem> listBillDocItem = new ArrayList<>();

    //Constructor
    public BillsOpenActivity() {
        // Points the shared Connectivity instance at this activity as soon as it is constructed,
        // before onCreate runs.
        Connectivity.getConnectivity().setContext(this);
        AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bills_check_open);
        Intent intent = getIntent();
        // A missing billId extra gives 0, which is also the id sent with the first get-bill
        // request.
        billId = intent.getIntExtra("billId", 0);
        billIntent = (BillsModelDTO) intent.getSerializableExtra("bill");
        // Falls back to the bill the last get-bill response stored in the repository.
        if (billIntent == null) {
            billIntent = BillsRepository.getRepos().getBill();
        }
        // Unchecked cast of the serialized list; a missing extra leaves the field null.
        listBillDocItem = (List<Types.DocItem>) intent.getSerializableExtra("listDocItems");
        // Views must be looked up before the row listener is attached to the RecyclerView.
        initViews();
        positionListItemClickListener();
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {
        // Android delivers this before onResume, so an updated billId is already in place when
        // onPostResume reloads the bill. Cancelled results keep the current id and list.
        if (resultCode == Activity.RESULT_OK) {
            billId = data.getIntExtra("billId", 0);
            listBillDocItem = (List<Types.DocItem>) data.getSerializableExtra("listDocItems");
            // The editor signals a deleted bill with flagDelete, and this screen then closes.
            if (data.getBooleanExtra("flagDelete", false)) {
                openBillsFragment();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        // Every item reports as handled, including ids not matched here.
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Opens the editor through the helper below, carrying billId and billIntent.
                startActivityForResult(BillsOpenEditActivity.class);
                break;

            case android.R.id.home:
                openBillsFragment();
                break;
        }
        return true;
    }

    /**
     * Only finishes the activity, which returns to whatever screen is under it.
     */
    private void openBillsFragment() {
        finish();
    }

    private void startActivityForResult(
            Class<?> activity) {
        Intent intent = new Intent(this, activity);
        // CLEAR_TOP drops any activities above an existing editor instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("billId", billId);
        intent.putExtra("bill", billIntent);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Runs in onCreate and again on each resume and rebinds the fields to the views of the layout
     * set in onCreate.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        sumWithoutNdsTextView = findViewById(R.id.sum_without_nds);
        sumNdsTextView = findViewById(R.id.sum_nds);
        sumItogoTextView = findViewById(R.id.sum_itogo);
        contragentTextView = findViewById(R.id.contragent_textView);
        accountNumberView = findViewById(R.id.account_number_textView);
        payStatusTextView = findViewById(R.id.pay_status_textView);
        billType = findViewById(R.id.billType_textView);
        bankName = findViewById(R.id.bank_name_bill);
        addInfo = findViewById(R.id.add_info);
        contractSubject = findViewById(R.id.contract_subject);
        contractExhibitedView = findViewById(R.id.contract_exhibited);
        addInfoTextView = findViewById(R.id.add_info_textView);
        recyclerViewBillsOpen = findViewById(R.id.recyclerView);
        containerForSendEmail = findViewById(R.id.send_email_layout);
        containerContractSubject = findViewById(R.id.contract_subject_layout);
        relativeLayoutNdsType = findViewById(R.id.nds_type_open_edit_layout);
        relativeLayoutAddInfoTextView = findViewById(R.id.layout_add_info_textView);
        relativeLayoutHideSumNds = findViewById(R.id.relative_nds);
        contractExhibitedContainer = findViewById(R.id.contract_exhibited_container);
        statusDropView = findViewById(R.id.bill_status);
    }

    /**
     * Runs on each resume; setOnClickListener replaces the previous handlers, so they are not
     * stacked.
     */
    private void onClickListener() {
        containerForSendEmail.setOnClickListener(v -> {
            Intent intent = new Intent(BillsOpenActivity.this, SendEmailActivity.class);
            intent.putExtra("billId", billId);
            intent.putExtra("callerActivity", CALLER_ACTIVITY);
            startActivity(intent);
        });

        RelativeLayout cotractSubjectContainer = findViewById(R.id.contract_subject_container);
        cotractSubjectContainer.setOnClickListener(view -> {
            Intent intent = new Intent(BillsOpenActivity.this, ContractSubjectActivity.class);
            intent.putExtra("billId", billId);
            // Sends the subject text shown on screen, not a value read from the bill.
            intent.putExtra("contractSubject", contractSubject.getText().toString());
            intent.putExtra("callerActivity", CALLER_ACTIVITY);
            startActivity(intent);
        });
    }

    /**
     * The spinner positions come from R.array.bil_status and must match the mapping in
     * returnBillStatus and changeBillPaymentStatus: 0 is NotPaid, 1 is PayPartly, 2 is Paid.
     */
    private void initDropViewAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getApplicationContext(), R.layout.bills_preview_spinner_style);
        adapter.setDropDownViewResource(R.layout.bills_edit_spinner_dropdown_style);
        String[] resources = getResources().getStringArray(R.array.bil_status);
        adapter.addAll(resources);
        statusDropView.setAdapter(adapter);
        // The position is set before the listener is attached (a reload takes the previous
        // one off first), but the spinner still reports this initial selection to the listener
        // afterwards. That is why the listener ignores its first call, counted afresh for each
        // bill loaded.
        counter = 0;
        statusDropView.setOnItemSelectedListener(null);
        // For example, a Paid bill selects position 2.
        statusDropView.setSelection(returnBillStatus());
        changeStatus();
    }

    /**
     * Replaces the spinner listener. On a user pick, it sends the loaded bill back with the new
     * status and registers a listener for the save response.
     */
    private void changeStatus() {
        statusDropView.setOnItemSelectedListener(new SimpleDropView() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // The first selection comes from the initial setSelection, not from the user
                if (counter > 0) {
                    // Every field is copied from the loaded bill, so the saved bill differs only
                    // in payment status.
                    Types.BillInfo.Builder builder = Types.BillInfo.newBuilder();
                    builder.setId(bill.getId());
                    builder.setName(bill.getAccountNumber());
                    // Position 1, for example, becomes PayPartly.
                    builder.setPaymentStatus(changeBillPaymentStatus(position));
                    builder.setContractorId(bill.getContractorId());
                    builder.setContractorName(bill.getContractorName());
                    builder.setContractSubject(bill.getContractSubject());
                    builder.setIsNds(bill.getIsNds());
                    builder.setNdsMode(bill.getNdsMode());
                    builder.setType(bill.getBillType());
                    builder.setSettlementAccount(bill.getSettlementAccount());
                    builder.setSettlementAccountId(bill.getBillSettlementAccountId());
                    builder.setUseStampSign(bill.isStamkSign());
                    builder.setOnlineGuid(bill.getOnlineGuid());
                    builder.setIsOnline(bill.isOnline());
                    builder.setOnHands(bill.getOnHands());
                    builder.setComment(bill.getComment());
                    builder.setAdditionalInfo(bill.getAdditionalInfo());
                    builder.setBankName(bill.getBankName());
                    builder.setDocumentBaseId(bill.getDocumentBaseId());
                    // Dates go out as DateTime values on the millisecond scale.
                    builder.setBillDate(DateTimeUtils.buildDateTime(
                            bill.getBillDate(), Types.DateTime.TimeSpanScale.MILLISECONDS));
                    builder.setDeadTimeForBill(DateTimeUtils.buildDateTime(
                            bill.getDeadTimeForBill(), Types.DateTime.TimeSpanScale.MILLISECONDS));
                    builder.setProjectId(bill.getProjectId());
                    builder.setProjectNumber(bill.getProjectNumber());
                    builder.setProjectName(bill.getProjectName());
                    builder.setProjectDate(DateTimeUtils.buildDateTime(
                            bill.getProjectDateTime(), Types.DateTime.TimeSpanScale.MILLISECONDS));

                    // The save listener is registered only if none is pending from an earlier
                    // save.
                    sendRequestSaveBill(builder.build());
                    modelSaveBill();
                }
                // Incremented on every call, including the ignored first one, so every later pick
                // is saved.
                counter++;
            }

        });
    }

    /**
     * Maps the loaded bill's status to a spinner position: PayPartly gives 1, Paid gives 2, and
     * NotPaid or UnknownBillStatus gives 0.
     */
    private int returnBillStatus() {
        int position = 0;
        switch (bill.getBillStatus()) {
            case PayPartly:
                position = 1;
                break;

            case Paid:
                position = 2;
                break;

            default:
                break;
        }
        return position;
    }

    /**
     * The inverse of returnBillStatus; any position other than 0 to 2 gives UnknownBillStatus.
     */
    private Types.BillPaymentStatus changeBillPaymentStatus(
            int position) {
        Types.BillPaymentStatus billPaymentStatus;
        switch (position) {
            case 0:
                billPaymentStatus = Types.BillPaymentStatus.NotPaid;
                break;

            case 1:
                billPaymentStatus = Types.BillPaymentStatus.PayPartly;
                break;

            case 2:
                billPaymentStatus = Types.BillPaymentStatus.Paid;
                break;

            default:
                billPaymentStatus = Types.BillPaymentStatus.UnknownBillStatus;
                break;
        }
        return billPaymentStatus;
    }

    /**
     * Gives the Russian status label sent to analytics after a save; statuses outside the three
     * known ones give an empty string.
     */
    private String billStatusConverter(
            Types.BillPaymentStatus status) {
        String statusBill;
        switch (status) {
            case NotPaid:
                statusBill = "Не оплачен";
                break;

            case PayPartly:
                statusBill = "Частично оплаен";
                break;

            case Paid:
                statusBill = "Оплачен";
                break;

            default:
                statusBill = "";
                break;
        }
        return statusBill;
    }

    /**
     * A tap opens the position editor for that row and passes the item from bill's list, so the
     * bill must be loaded. Tapping row 2, for example, sends bill.getListBillDocItem().get(2) with
     * docItemPosition 2.
     */
    private void positionListItemClickListener() {
        recyclerViewBillsOpen.addOnItemTouchListener(
                new RecyclerItemClickListener(getApplicationContext(), recyclerViewBillsOpen,
                        new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(
                                    View view,
                                    int position) {
                                //Open the position editor
                                Intent intent = new Intent(getApplicationContext(), EditPositionBillsActivity.class);
                                intent.putExtra("docItems", bill.getListBillDocItem().get(position));
                                intent.putExtra("docItemPosition", position);
                                intent.putExtra("billId", billId);
                                intent.putExtra("bill", bill);
                                intent.putExtra("isNdsFlag", bill.isNds());
                                // With billId 0 the editor is told its caller is
                                // CreateBillActivity. The item is removed from listBillDocItem,
                                // which is not the list the adapter shows.
                                if (billId == 0) {
                                    intent.putExtra("callerActivity", "CreateBillActivity");
                                    listBillDocItem.remove(position);
                                } else {
                                    intent.putExtra("callerActivity", CALLER_ACTIVITY);
                                }
                                startActivityForResult(intent, REQUEST_CODE);
                            }

                            // Long presses do nothing.
                            @Override
                            public void onLongItemClick(
                                    View view,
                                    int position) {
                            }
                        }));
    }

    /**
     * Called once per get-bill response. It redraws the toolbar with the loaded title and sets up
     * the spinner again, which resets its skip counter.
     */
    private void setDataToViews() {
        setToolbar();
        contragentTextView.setText(bill.getContractorName());
        setAccountNumberToTextViewForBill();
        setBankNameToTextViewForBill();
        setPayStatusTextViewStyleForBill();
        setSumToTextViewForBill();
        setNdsTypeToTextViewForBill();
        setContractSubject();
        setContractFinished();
        initDropViewAdapter();
        // The VAT sum and VAT-type rows are hidden only for bills without VAT.
        if (!bill.isNds()) {
            relativeLayoutHideSumNds.setVisibility(View.GONE);
            relativeLayoutNdsType.setVisibility(View.GONE);
        }
        setAddInfoToTextView();
    }

    /**
     * Each load builds a new adapter and layout manager from the bill's position list.
     */
    private void setAdapter(
            List<Types.DocItem> listBillDocItem) {
        billsPositionAdapter = new BillsPositionAdapter(getApplicationContext(), listBillDocItem);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewBillsOpen.setLayoutManager(linearLayoutManager);
        recyclerViewBillsOpen.setAdapter(billsPositionAdapter);
    }

    /**
     * Called first from onPostResume, while bill may still be null and the title shows "0", and
     * again after loading. BiilContract bills get the contract title format.
     */
    private void setToolbar() {
        toolbar.setNavigationIcon(R.mipmap.arrow);
        if (bill != null) {
            if (bill.getBillType() == Types.BillType.BiilContract) {
                toolbar.setTitle(String.format(
                        getString(R.string.bill_contract_activity_title), bill.getAccountNumber()));
            } else {
                toolbar.setTitle(String.format(
                        getString(R.string.bill_activity_title), bill.getAccountNumber()));
            }
        } else {
            toolbar.setTitle(String.format(
                    getString(R.string.bill_activity_title), "0"));
        }
        // The back arrow calls onBackPressed and then finish.
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
            finish();
        });
        // Installing the toolbar as the action bar is what places the menu from
        // onCreateOptionsMenu on it.
        setSupportActionBar(toolbar);
    }

    /**
     * An empty additional-info string hides both the caption and the text; any other value shows
     * them.
     */
    private void setAddInfoToTextView() {
        addInfoTextView.setText(bill.getAdditionalInfo());
        if (bill.getAdditionalInfo().equals("")) {
            relativeLayoutAddInfoTextView.setVisibility(View.GONE);
            addInfo.setVisibility(View.GONE);
        } else {
            relativeLayoutAddInfoTextView.setVisibility(View.VISIBLE);
            addInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty subject hides its container; any other value shows the container and puts the
     * subject in it.
     */
    private void setContractSubject() {
        if (bill.getContractSubject().equals("")) {
            containerContractSubject.setVisibility(View.GONE);
        } else if (bill.getContractSubject() != null) {
            containerContractSubject.setVisibility(View.VISIBLE);
            contractSubject.setText(bill.getContractSubject());
        }
    }

    /**
     * The bill date is formatted as day, full month name and year in the device locale and placed
     * with the account number into R.string.bill_open_number.
     */
    private void setAccountNumberToTextViewForBill() {
        //Set Date-format
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        accountNumberView.setText(String.format(
                getString(R.string.bill_open_number), bill.getAccountNumber(),
                formatterBillNumber.format(bill.getBillDate().getTime())));
    }

    /**
     * Shows the bank name with the last four characters of the settlement account. A 20-character
     * account, for example, gives substring(16, 20). An empty account leaves the view unchanged.
     */
    private void setBankNameToTextViewForBill() {
        int lengthSettlement = bill.getSettlementAccount().length();
        if (bill.getSettlementAccount().length() != 0) {
            bankName.setText(String.format(getString(R.string.bill_open_number_settlement_account),
                    bill.getBankName(), bill.getSettlementAccount().substring(lengthSettlement - 4, lengthSettlement)));
        }
    }

    /**
     * When a deadline is set, the "pay before" date in dd.MM.yyyy wins over the status and always
     * uses the not-paid colour. Without a deadline, the text and colour follow the status, and
     * UnknownBillStatus uses the paid colour.
     */
    private void setPayStatusTextViewStyleForBill() {
        if (bill.getDeadTimeForBill() != null) {
            //Set Date-format
            DateFormat formatterBillsStatus = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            payStatusTextView.setText(
                    String.format(
                            getString(R.string.bill_open_pay_before),
                            formatterBillsStatus.format(bill.getDeadTimeForBill().getTime())));
            payStatusTextView.setTextColor(getResources().getColor(R.color.pay_status_notpaid_color));
        } else {
            if (bill.getBillStatus() == Types.BillPaymentStatus.Paid) {
                payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_paid);
                payStatusTextView.setTextColor(getResources().getColor(R.color.pay_status_paid_color));
            } else if (bill.getBillStatus() == Types.BillPaymentStatus.NotPaid) {
                payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_notpaid);
                payStatusTextView.setTextColor(getResources().getColor(R.color.pay_status_notpaid_color));
            } else if (bill.getBillStatus() == Types.BillPaymentStatus.PayPartly) {
                payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_paypartly);
                payStatusTextView.setTextColor(getResources().getColor(R.color.pay_status_notpaid_color));
            } else if (bill.getBillStatus() == Types.BillPaymentStatus.UnknownBillStatus) {
                payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_unknownbillstatus);
                payStatusTextView.setTextColor(getResources().getColor(R.color.pay_status_paid_color));
            }
        }
    }

    /**
     * All three amounts use the same R.string.bill_format_sum pattern.
     */
    private void setSumToTextViewForBill() {
        sumNdsTextView.setText(
                String.format(getString(R.string.bill_format_sum),
                        bill.getBillSumNds()));
        sumWithoutNdsTextView.setText(
                String.format(getString(R.string.bill_format_sum),
                        bill.getBillSumWithoutNds()));
        sumItogoTextView.setText(
                String.format(getString(R.string.bill_format_sum),
                        bill.getBillSum()));
    }

    /**
     * The label follows the VAT mode, and a null mode gets the unknown label; any other mode
     * leaves the text unchanged.
     */
    private void setNdsTypeToTextViewForBill() {
        if (bill.getNdsMode() == Types.NdsMode.NdsInside) {
            billType.setText(R.string.bills_check_open_activity_nds_type_ndsinside);
        } else if (bill.getNdsMode() == Types.NdsMode.NdsTop) {
            billType.setText(R.string.bills_check_open_activity_nds_type_ndstop);
        } else if (bill.getNdsMode() == Types.NdsMode.NdsNone) {
            billType.setText(R.string.bills_check_open_activity_nds_type_ndsnone);
        } else if (bill.getNdsMode() == null) {
            billType.setText(R.string.bills_check_open_activity_nds_type_ndsunknown);
        }
    }

    /**
     * Shown only when the bill has a project number. It prints that number and the project date,
     * formatted as day, full month name and year.
     */
    private void setContractFinished() {
        if (bill != null) {
            if (!bill.getProjectNumber().isEmpty()) {
                //Set Date-format
                DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

                contractExhibitedContainer.setVisibility(View.VISIBLE);
                contractExhibitedView.setText("По договору № " + bill.getProjectNumber() +
                        " от " + formatterBillNumber.format(bill.getProjectDateTime().getTime()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(
            Menu menu) {
        // Inflates the edit action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_bills_check_open_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registers only when no receiver is pending. A successful response removes it and clears the
     * field, so the next resume registers a fresh one.
     */
    private void addGetBillListener() {
        if (connectivityGetBill == null) {
            connectivityGetBill = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelGetBill, new ProgressReceiver(this) {
                        @Override
                        protected void onComplete(
                                Object model) {
                            super.onComplete(model);
                            Types.ModelGetBill modelGetBill = (Types.ModelGetBill) model;
                            bill = BillsModelDTO.buildBill(getApplicationContext(), modelGetBill);
                            //Save data to repository
                            BillsRepository.getRepos().saveBill(bill);
                            setDataToViews();
                            // The adapter is built after the views are filled and always shows the
                            // server's position list.
                            setAdapter(bill.getListBillDocItem());
                            Connectivity.getConnectivity().removeListener(connectivityGetBill);
                            connectivityGetBill = null;
                        }

                        @Override
                        protected void onError(
                                BLException ex) {
                            super.onError(ex);
                            // On error the listener is not removed and connectivityGetBill stays
                            // set. The null guard therefore skips registration on the next
                            // resume, and this same receiver handles the later response.
                            Toast.makeText(MDApplication.getContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        protected void onStart(
                                Object sender) {
                            super.onStart(sender);
                        }
                    });
        }
    }

    /**
     * Asks for the bill by billId with an empty default BillInfo. An IOException is only printed,
     * so no response arrives and the views stay unfilled.
     */
    private void sendRequestBill() {
        try {
            Connectivity.getConnectivity().sendRequestBill(billId, Types.BillInfo.getDefaultInstance());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a one-shot receiver for the save response. On success it sends the new status
     * label to both analytics services, then removes itself and clears the field.
     */
    private void modelSaveBill() {
        if (connectivitySaveBill == null) {
            connectivitySaveBill = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelSaveBill, new BaseReceiver() {
                        @Override
                        protected void onComplete(
                                Object model) {
                            super.onComplete(model);
                            Types.ModelSaveBill modelSaveBill = (Types.ModelSaveBill) model;
                            AnalyticsHelper.billStatusEventAtGoogle(billStatusConverter(modelSaveBill.getBill().getPaymentStatus()));
                            AnalyticsHelper.billStatusEventAtYandex(billStatusConverter(modelSaveBill.getBill().getPaymentStatus()));
                            Connectivity.getConnectivity().removeListener(connectivitySaveBill);
                            connectivitySaveBill = null;
                        }

                        @Override
                        protected void onError(
                                BLException ex) {
                            // The receiver is not removed on error, so the guard above skips
                            // registration and this receiver handles the next save response.
                            super.onError(ex);
                        }

                        @Override
                        protected void onStart(
                                Object sender) {
                            super.onStart(sender);
                        }
                    });
        }
    }

    private void sendRequestSaveBill(
            Types.BillInfo billInfo) {
        // Unlike sendRequestBill, no exception is caught here.
        Connectivity.getConnectivity().sendRequestSaveBill(billInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking opened here is closed in onPause.
        YandexMetrica.onResumeActivity(getParent());
    }

    /**
     * Views, click handlers and the bill are rebound on every resume (the row listener, added to
     * the list, once in onCreate). Coming back from the editor or another screen therefore
     * reloads the bill from the server.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initViews();
        setToolbar();
        onClickListener();
        // Skipped when a receiver from an earlier resume is still registered.
        addGetBillListener();
        // The request goes out after the listener is registered, so there is already a
        // receiver when the response arrives.
        sendRequestBill();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the tracking started in onResume.
        YandexMetrica.onPauseActivity(getParent());
    }
}
