/*
 * Shows bills in a RecyclerView whose list may hold null entries: a null entry is drawn as an
 * indeterminate progress row, and any other entry as a swipeable bill row. getItemViewType maps
 * each entry to one of the two view types, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then fills bill rows through helpers for the sum, the number with its date, the
 * payment status and the click handlers. Row taps and the swipe e-mail button start activities
 * through BillsFragment with request code 1, so their results go back to that fragment. update
 * appends to the list rather than replacing it.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.ui.BillsOpenActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.SendEmailActivity;
import org.evrania.business.main.ui.customviews.SwipeLayout;
import org.evrania.business.main.ui.fragments.BillsFragment;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.Types;

public class BillsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType: 1 for a bill row, 0 for a progress row that
     * stands for a null entry.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Both activity starts use this code, so a result cannot tell the bill screen from the e-mail
     * screen by request code alone.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Sent as the callerActivity extra to SendEmailActivity.
     */
    private final String BILLS_LIST = "BillsList";
    private ArrayList<BillsModelDTO> billsList;
    private Context mContext;
    private BillsFragment billsFragment;

    public BillsAdapter(Context context,BillsFragment billsFragment ,ArrayList<BillsModelDTO> billsList) {
        mContext = context;
        this.billsFragment = billsFragment;
        this.billsList = new ArrayList<>();
        this.billsList = billsList;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    @SuppressWarnings("deprecation")
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView sendEmail;
        SwipeLayout swipeLayout;
        TextView contragentTextView;
        TextView priceTextView;
        TextView accountNumberTextView;
        TextView payStatusTextView;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            // Bill rows are never handed back to the recycled pool, so each position gets its own
            // inflated row, and swipe state does not move to another bill.
            setIsRecyclable(false);
            sendEmail = (ImageView) itemView.findViewById(R.id.send_email_swipe);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout_bills);
            contragentTextView = (TextView) itemView.findViewById(R.id.contragent_textView);
            priceTextView = (TextView) itemView.findViewById(R.id.price_textView);
            accountNumberTextView = (TextView) itemView.findViewById(R.id.account_number_textView);
            payStatusTextView = (TextView) itemView.findViewById(R.id.pay_status_textView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.bottom_wrapper);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than VIEW_ITEM, including VIEW_PROG, gets the progress layout.
        if (viewType == VIEW_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_recyclerview_bills, parent, false);
            viewHolder = new ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(itemView);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Checks the holder class rather than the entry; this matches because getItemViewType
        // chose the holder from whether the entry is null.
        if (viewHolder instanceof ViewHolder) {
            BillsModelDTO billsListPosition = billsList.get(position);
            ((ViewHolder) viewHolder).contragentTextView.setText(billsListPosition.getContractorName());
            setSumToTextViewForBill(billsListPosition, (ViewHolder) viewHolder);
            setAccountNumberToTextViewForBill(billsListPosition, (ViewHolder) viewHolder);
            setPayStatusTextViewStyleForBill(billsListPosition, (ViewHolder) viewHolder);
            layoutListeners(billsListPosition, (ViewHolder) viewHolder);
        } else {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    private void setAccountNumberToTextViewForBill(BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        // A new formatter per bind, in the device locale, gives the day, the full month name and a
        // four-digit year; the format string receives the account number first and the formatted
        // bill date second.
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        viewHolder.accountNumberTextView
                .setText(String.format(mContext.getString(R.string.bill_open_number), billsListPosition.getAccountNumber(),
                        formatterBillNumber.format(billsListPosition.getBillDate().getTime())));
    }

    private void setSumToTextViewForBill(BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        // The bill_format_sum string receives the bill sum as its only argument.
        viewHolder.priceTextView.setText(String.format(mContext.getResources().getString(R.string.bill_format_sum), billsListPosition.getBillSum()));
    }

    /**
     * A non-null payment deadline takes precedence over the status: the row then reads the
     * pay-before text, with the date as dd.MM.yyyy, in the not-paid colour. Otherwise the status
     * picks the text and colour; UnknownBillStatus uses the paid colour and PayPartly the not-paid
     * one. A status matching no branch leaves the text view as inflated.
     */
    private void setPayStatusTextViewStyleForBill(BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        if (billsListPosition.getDeadTimeForBill() != null) {
            DateFormat formatterBillsStatus = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            viewHolder.payStatusTextView.setText(String.format(mContext.getString(R.string.bill_open_pay_before)
                    , formatterBillsStatus.format(billsListPosition.getDeadTimeForBill().getTime())));
            viewHolder.payStatusTextView.setTextColor(mContext.getResources().getColor(R.color.pay_status_notpaid_color));
        } else if (billsListPosition.getPaymentStatus() == Types.BillPaymentStatus.Paid) {
            viewHolder.payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_paid);
            viewHolder.payStatusTextView.setTextColor(mContext.getResources().getColor(R.color.pay_status_paid_color));
        } else if (billsListPosition.getPaymentStatus() == Types.BillPaymentStatus.NotPaid) {
            viewHolder.payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_notpaid);
            viewHolder.payStatusTextView.setTextColor(mContext.getResources().getColor(R.color.pay_status_notpaid_color));
        } else if (billsListPosition.getPaymentStatus() == Types.BillPaymentStatus.PayPartly) {
            viewHolder.payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_paypartly);
            viewHolder.payStatusTextView.setTextColor(mContext.getResources().getColor(R.color.pay_status_notpaid_color));
        } else if (billsListPosition.getPaymentStatus() == Types.BillPaymentStatus.UnknownBillStatus) {
            viewHolder.payStatusTextView.setText(R.string.bills_check_open_activity_pay_status_unknownbillstatus);
            viewHolder.payStatusTextView.setTextColor(mContext.getResources().getColor(R.color.pay_status_paid_color));
        }
    }

    private void layoutListeners(final BillsModelDTO billsListPosition, ViewHolder viewHolder) {
        // Only the bottom wrapper opens the bill, and only when NetHelper.isOnline() is true; an
        // offline tap shows a short connection-error toast. The bill is sent both as its id and as
        // the whole DTO.
        viewHolder.linearLayout.setOnClickListener(view -> {
            if (NetHelper.isOnline()) {
                // Open bill
                Intent intent = new Intent(mContext, BillsOpenActivity.class);
                intent.putExtra("billId", billsListPosition.getId());
                intent.putExtra("bill", billsListPosition);
                // Started through the fragment rather than the Context, so the result is delivered
                // to BillsFragment.
                billsFragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                Toast.makeText(billsFragment.getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }

        });
        // Unlike opening the bill, the e-mail button makes no connectivity check.
        viewHolder.sendEmail.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, SendEmailActivity.class);
            intent.putExtra("billId", billsListPosition.getId());
            intent.putExtra("callerActivity", BILLS_LIST);
            billsFragment.startActivityForResult(intent, REQUEST_CODE);
        });
    }

    /**
     * Empties the list in place without notifying, so the rows stay on screen until a notify, such
     * as the one in update, is called.
     */
    public void clear() {
        billsList.clear();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list instead of throwing.
        return billsList != null ? billsList.size() : 0;
    }

    public void update(ArrayList<BillsModelDTO> list) {
        // Appends the new bills to the existing list; to replace the contents, call clear first.
        billsList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a progress row: a list of three bills and a trailing null shows three
        // bill rows and one spinner.
        return billsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }
}
