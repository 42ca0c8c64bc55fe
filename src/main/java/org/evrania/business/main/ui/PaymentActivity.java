/*
 * Shows the details of one bank operation passed in through the launching intent's extras.
 * onCreate unpacks the operation, then initViews binds the toolbar and the four text views, and
 * only after that does setDataToViews fill them, so those two calls must keep this order. The
 * operation type picks both the toolbar title format and the sum format. The toolbar's home button
 * returns to the previous screen.
 */
package org.evrania.business.main.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.evrania.business.main.dto.BanksOperationsDTO;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class PaymentActivity extends BLActivity {

    private Toolbar toolbar;

    private TextView namePayment;

    private TextView datePayment;

    private TextView sumPayment;

    private TextView targetPayment;

    /**
     * Operation shown on this screen, read once in onCreate; when it is null the views are left
     * empty.
     */
    private BanksOperationsDTO bankOperation;

    /**
     * Runs before onCreate, so the connectivity layer gets this activity as its context as soon as
     * the instance exists.
     */
    public PaymentActivity() {
        Connectivity.getConnectivity().setContext(this);
        AddKey(this.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.original_payment_layout);
        Bundle args = getIntent().getExtras();
        // The operation arrives serialized under BanksOperationsDTO.KEY; a missing entry leaves
        // bankOperation null.
        bankOperation = (BanksOperationsDTO) args.getSerializable(BanksOperationsDTO.KEY);
        initViews();
        setDataToViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        namePayment = findViewById(R.id.name_payment);
        datePayment = findViewById(R.id.date_payment);
        sumPayment = findViewById(R.id.sum_payment);
        targetPayment = findViewById(R.id.target_payment);

    }

    /**
     * Each title format takes the document number as its argument; any type other than outcome,
     * income or move falls to the unknown format.
     */
    private void setDataToViews() {
        if (bankOperation != null) {
            if (bankOperation.getOperationType() == Types.OperationType.OutcomeOperation) {
                getSupportActionBar().setTitle(String.format(getString(R.string.payment_title_type_outcome), bankOperation.getDocumentNumber()));
            } else if (bankOperation.getOperationType() == Types.OperationType.IncomeOperation) {
                getSupportActionBar().setTitle(String.format(getString(R.string.payment_title_type_income), bankOperation.getDocumentNumber()));
            } else if (bankOperation.getOperationType() == Types.OperationType.MoveOperation) {
                getSupportActionBar().setTitle(String.format(getString(R.string.payment_title_type_move), bankOperation.getDocumentNumber()));
            } else {
                getSupportActionBar().setTitle(String.format(getString(R.string.payment_title_type_unknown), bankOperation.getDocumentNumber()));
            }
            namePayment.setText(bankOperation.getOperationName());
            // The formatter gives a two-digit day, the full month name and a four-digit year in
            // the device locale, and the result is placed into a fixed literal prefix.
            @SuppressLint("SimpleDateFormat") final DateFormat dateFormatter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            datePayment.setText(String.format("от %s", dateFormatter.format(bankOperation.getOperationDate().getTime())));
            targetPayment.setText(bankOperation.getDestinationDescription());
            setSumToTextViews(bankOperation);
        }
    }

    /**
     * Only an outcome operation uses the outcome sum format; income, move and any other type all
     * share the income format.
     */
    private void setSumToTextViews(BanksOperationsDTO bankOperation) {
        if (bankOperation.getOperationType() == Types.OperationType.OutcomeOperation) {
            sumPayment.setText(String.format(getString(R.string.bank_outcome_operation), bankOperation.getOperationSum()));
        } else if (bankOperation.getOperationType() == Types.OperationType.IncomeOperation) {
            sumPayment.setText(String.format(getString(R.string.bank_income_operation), bankOperation.getOperationSum()));
        } else if (bankOperation.getOperationType() == Types.OperationType.MoveOperation) {
            sumPayment.setText(String.format(getString(R.string.bank_income_operation), bankOperation.getOperationSum()));
        } else {
            sumPayment.setText(String.format(getString(R.string.bank_income_operation), bankOperation.getOperationSum()));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The toolbar's up arrow acts as back and returns true, so the event is consumed here.
            case android.R.id.home:
                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
