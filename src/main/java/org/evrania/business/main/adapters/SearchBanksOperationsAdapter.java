/*
 * Lists bank operations, showing each operation's name, its document number with the operation
 * date, and its sum coloured by direction. Tapping a row opens PaymentActivity with the whole
 * BanksOperationsDTO as a serializable extra under BanksOperationsDTO.KEY. updateAdapter swaps in
 * a new list and clearData empties the current one, and both refresh the list afterwards.
 */
package org.evrania.business.main.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.BanksOperationsDTO;
import org.evrania.business.main.ui.PaymentActivity;
import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.Types;

public class SearchBanksOperationsAdapter extends BaseAdapter {

    private ArrayList<BanksOperationsDTO> data;
    private Context context;

    public SearchBanksOperationsAdapter(ArrayList<BanksOperationsDTO> data) {
        this.data = data;
    }

    /**
     * Keeps the passed list by reference, so a later clearData empties that same object.
     */
    public void updateAdapter(ArrayList<BanksOperationsDTO> data, Context context){
        this.data = data;
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Clears the caller's list object in place, then redraws the now empty list.
     */
    public void clearData(){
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
        // The row id is just the position, so ids shift when the list changes.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position , View convertView, ViewGroup parent) {
        // Each call inflates a new row; convertView is not reused.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_banks_items, parent, false);

        TextView nameOperation = view.findViewById(R.id.name_operation);
        TextView numberOperation = view.findViewById(R.id.number_operations);
        TextView account = view.findViewById(R.id.account_bank_operation);

        nameOperation.setText(data.get(position).getOperationName());

        // Dates render as a two-digit day, full month name and four-digit year in the device
        // locale. The formatted date fills the second slot of the bill_open_number template, after
        // the document number.
        DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        numberOperation.setText(String.format(view.getContext().getString(R.string.bill_open_number), data.get(position).getDocumentNumber(), formatterBillNumber.format(data.get(position).getOperationDate().getTime())));

        // Only outgoing operations use red and the outcome template. Income, move and any other
        // type all share dark green and the income template.
        if (data.get(position).getOperationType() == Types.OperationType.OutcomeOperation) {
            account.setTextColor(Color.RED);
            account.setText(String.format(view.getContext().getResources().getString(R.string.bank_outcome_operation), data.get(position).getOperationSum()));
        } else if (data.get(position).getOperationType() == Types.OperationType.IncomeOperation) {

            account.setTextColor(view.getContext().getResources().getColor(R.color.dark_green));
            account.setText(String.format(view.getContext().getResources().getString(R.string.bank_income_operation), data.get(position).getOperationSum()));

        } else if (data.get(position).getOperationType() == Types.OperationType.MoveOperation) {
            account.setTextColor(view.getContext().getResources().getColor(R.color.dark_green));
            account.setText(String.format(view.getContext().getResources().getString(R.string.bank_income_operation), data.get(position).getOperationSum()));
        } else {
            account.setTextColor(view.getContext().getResources().getColor(R.color.dark_green));
            account.setText(String.format(view.getContext().getResources().getString(R.string.bank_income_operation), data.get(position).getOperationSum()));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The operation is looked up by position at tap time, so the list must still hold
                // that index when the row is tapped.
                Intent intent = new Intent(view.getContext(), PaymentActivity.class);

                Bundle bundle = new Bundle();

                // The whole DTO travels as a Serializable, so BanksOperationsDTO and its fields
                // must stay serializable for this extra to work.
                bundle.putSerializable(BanksOperationsDTO.KEY, data.get(position));

                intent.putExtras(bundle);

                view.getContext().startActivity(intent);
            }
        });

        return view;
    }

    private void setSumToTextViews(BanksOperationsDTO banksListPosition){
    }



}
