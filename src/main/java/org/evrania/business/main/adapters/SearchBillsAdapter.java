/*
 * Lists bill search results as rows showing contractor, account number with bill date, sum and
 * payment status, and opens a bill on tap. The list is held by reference. updateAdapter replaces
 * it and clearData empties it in place, and each then calls notifyDataSetChanged so the list view
 * redraws. getView builds each row from scratch. Its click handler, when online, starts
 * BillsOpenActivity from the fragment tagged "Bills" of the hosting MainActivity, so that fragment
 * receives the result.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.ui.BillsOpenActivity;
import org.evrania.business.main.ui.MainActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.Types;

public class SearchBillsAdapter extends BaseAdapter {

    /**
     * Shared with the caller: clearData empties this same list object, so the caller's copy is
     * emptied too.
     */
    private ArrayList<BillsModelDTO> data;

    private Context context;
    /**
     * Request code passed to startActivityForResult; the receiving fragment can match its result
     * against this value.
     */
    private final int REQUEST_CODE = 1;

    public SearchBillsAdapter(ArrayList<BillsModelDTO> data) {
        this.data = data;
    }

    /**
     * Swaps in the new list by reference rather than copying it, and leaves the previous list
     * untouched.
     */
    public void updateAdapter(ArrayList<BillsModelDTO> data, Context context) {
        this.data = data;
        this.context = context;
        this.notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they shift whenever the list is replaced or cleared.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A fresh row is inflated on every call and the recycled view argument is not reused, so
        // each bind costs a full inflate.
        final View rowView = inflater.inflate(R.layout.item_search_bills, parent, false);

        final TextView contragent = (TextView) rowView.findViewById(R.id.contragent_textView);
        final TextView accountNumber = (TextView) rowView.findViewById(R.id.account_number_textView);
        final TextView price = (TextView) rowView.findViewById(R.id.price_textView);
        final TextView payStatus = (TextView) rowView.findViewById(R.id.pay_status_textView);

        BillsModelDTO bill;
        bill = data.get(position);
        contragent.setText(bill.getContractorName());
        setAccountNumberToTextViewForBill(bill, accountNumber, rowView);
        price.setText(String.format(rowView.getResources().getString(R.string.bill_format_sum), data.get(position).getBillSum()));
        // A deadline takes priority. When one is set, the row shows the "pay before" text with the
        // date as day.month.year in the not-paid color, whatever the payment status.
        if (bill.getDeadTimeForBill() != null) {
            final DateFormat formatterBillsStatus = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            payStatus.setText(String.format(rowView.getContext().getString(R.string.bill_open_pay_before), formatterBillsStatus.format(data.get(position).getDeadTimeForBill().getTime())));
            payStatus.setTextColor(rowView.getResources().getColor(R.color.pay_status_notpaid_color));
        } else {
            // Without a deadline the status picks text and color. Paid and UnknownBillStatus use
            // the paid color, NotPaid and PayPartly use the not-paid one, and any other status
            // leaves the layout's default text.
            if (bill.getPaymentStatus() == Types.BillPaymentStatus.Paid) {
                payStatus.setText(R.string.bills_check_open_activity_pay_status_paid);
                payStatus.setTextColor(rowView.getResources().getColor(R.color.pay_status_paid_color));
            } else if (bill.getPaymentStatus() == Types.BillPaymentStatus.NotPaid) {
                payStatus.setText(R.string.bills_check_open_activity_pay_status_notpaid);
                payStatus.setTextColor(rowView.getResources().getColor(R.color.pay_status_notpaid_color));
            } else if (bill.getPaymentStatus() == Types.BillPaymentStatus.PayPartly) {
                payStatus.setText(R.string.bills_check_open_activity_pay_status_paypartly);
                payStatus.setTextColor(rowView.getResources().getColor(R.color.pay_status_notpaid_color));
            } else if (bill.getPaymentStatus() == Types.BillPaymentStatus.UnknownBillStatus) {
                payStatus.setText(R.string.bills_check_open_activity_pay_status_unknownbillstatus);
                payStatus.setTextColor(rowView.getResources().getColor(R.color.pay_status_paid_color));
            }
        }
        // While offline a tap only shows a connection error toast and opens nothing.
        rowView.setOnClickListener(v -> {
            if (NetHelper.isOnline()) {
                    // The host must be a MainActivity holding a fragment tagged "Bills". That
                    // fragment, not the activity, starts BillsOpenActivity, so its
                    // onActivityResult gets the outcome under REQUEST_CODE.
                    final String billsFragmentTag = "Bills";
                    final Intent intent = new Intent(rowView.getContext(), BillsOpenActivity.class);
                    intent.putExtra("billId", data.get(position).getId());
                    // The bill and the row index travel with the id; BillsModelDTO is serializable.
                    intent.putExtra("bill", data.get(position));
                    intent.putExtra("positionBill", position);
                    ((MainActivity) v.getContext()).getSupportFragmentManager().findFragmentByTag(billsFragmentTag).startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(v.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
        view = rowView;
        return view;
    }

    /**
     * Fills the account line from the bill_open_number format with the account number and the bill
     * date written with the full month name in the device locale; getBillDate must not be null.
     */
    private void setAccountNumberToTextViewForBill(BillsModelDTO bill, TextView textView, View rowView) {
        final DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        textView.setText(String.format(rowView.getResources().getString(R.string.bill_open_number), bill.getAccountNumber(), formatterBillNumber.format(bill.getBillDate().getTime())));
    }
}
