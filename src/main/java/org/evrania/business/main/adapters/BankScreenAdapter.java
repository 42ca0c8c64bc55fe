/*
 * Shows a list of bank operations in a RecyclerView, one row per BanksOperationsDTO, and opens
 * PaymentActivity for the tapped operation. onBindViewHolder fills a row by calling four helpers
 * in turn: the imported label, the click listener, the coloured sum, and the document number with
 * its date. The list is held by reference and read by position on every bind, so changes to it
 * show only after update or another notify call. The Activity serves both as the source of
 * resources and as the starter of the payment screen.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.BanksOperationsDTO;
import org.evrania.business.main.ui.PaymentActivity;
import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.Types;

public class BankScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must not be null.
     */
    private ArrayList<BanksOperationsDTO> banksOperationsList;
    private Activity activity;

    public BankScreenAdapter(Activity activity, ArrayList<BanksOperationsDTO> banksOperationsList) {
        this.activity = activity;
        this.banksOperationsList = banksOperationsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Inflates with attachToRoot false because RecyclerView adds the row itself; every row
        // uses the same layout, so viewType is ignored.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_layout, parent, false);
        viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BanksOperationsDTO banksListPosition = banksOperationsList.get(position);
        ((ViewHolder) holder).nameAccount.setText(banksListPosition.getOperationName());
        setImported(banksListPosition, (ViewHolder) holder);
        // The listener is set again on each bind, so a reused row opens the operation now at this
        // position rather than the one it showed before.
        setListeners(banksListPosition, (ViewHolder) holder);
        setSum(banksListPosition, (ViewHolder) holder);
        setDate(banksListPosition, (ViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        return banksOperationsList.size();
    }



    /**
     * Returns the DTO's toString text, not a field; a position outside 0 to getItemCount()-1 makes
     * ArrayList.get throw IndexOutOfBoundsException.
     */
    public String getItem(int position) {
        return String.valueOf(banksOperationsList.get(position));
    }

    /**
     * Replaces the list reference rather than appending, then redraws every row; later changes to
     * the old list no longer reach the adapter.
     */
    public void update(ArrayList<BanksOperationsDTO> list) {
        banksOperationsList = list;
        notifyDataSetChanged();
    }

    /**
     * Picks colour and format by operation type. An outcome is red with the outcome format string,
     * and an income is dark green. A move and any other type use the secondary text colour. Every
     * type except outcome uses the income format string, each with the operation sum as its only
     * argument.
     */
    private void setSum(BanksOperationsDTO banksListPosition, ViewHolder holder) {
        if (banksListPosition.getOperationType() == Types.OperationType.OutcomeOperation) {
            holder.account.setTextColor(activity.getResources().getColor(R.color.red));
            holder.account.setText(String.format(activity.getResources().getString(R.string.bank_outcome_operation),
                    banksListPosition.getOperationSum()));

        } else if (banksListPosition.getOperationType() == Types.OperationType.IncomeOperation) {
            holder.account.setTextColor(activity.getResources().getColor(R.color.dark_green));
            holder.account.setText(String.format(activity.getResources().getString(R.string.bank_income_operation),
                    banksListPosition.getOperationSum()));
        } else if (banksListPosition.getOperationType() == Types.OperationType.MoveOperation) {
            holder.account.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));
            holder.account.setText(String.format(activity.getResources().getString(R.string.bank_income_operation),
                    banksListPosition.getOperationSum()));

        } else {
            holder.account.setTextColor(activity.getResources().getColor(R.color.secondary_text_color));
            holder.account.setText(String.format(activity.getResources().getString(R.string.bank_income_operation),
                    banksListPosition.getOperationSum()));
        }
    }

    private void setDate(BanksOperationsDTO banksListPosition, ViewHolder holder) {
        // A new formatter per bind, in the device locale, gives the day, the full month name and a
        // four-digit year; the format string receives the document number first and the formatted
        // date second.
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        holder.numberDate.setText(String.format(activity.getString(R.string.bill_open_number), banksListPosition.getDocumentNumber(),
                formatterBillNumber.format(banksListPosition.getOperationDate().getTime())));
    }

    private void setListeners(final BanksOperationsDTO banksListPosition, ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent paymentIntent = new Intent(activity, PaymentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(BanksOperationsDTO.KEY, banksListPosition);
                paymentIntent.putExtras(bundle);
                activity.startActivity(paymentIntent);
            }
        });

    }


    private void setImported(BanksOperationsDTO banksListPosition, ViewHolder holder) {
        // Shows empty text when isImported() returns true and the imported label string when it
        // returns false.
        holder.imported.setText(banksListPosition.isImported() ? "" : activity.getString(R.string.bank_operation_imported));
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    @SuppressWarnings("deprecation")
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameAccount;
        TextView account;
        TextView numberDate;
        TextView imported;

        public ViewHolder(View itemView) {
            super(itemView);
            nameAccount = (TextView) itemView.findViewById(R.id.nameAccount);
            account = (TextView) itemView.findViewById(R.id.account);
            numberDate = (TextView) itemView.findViewById(R.id.numberDate);
            imported = (TextView) itemView.findViewById(R.id.imported);
        }

    }

}
