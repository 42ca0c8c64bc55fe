/*
 * Shows contracts as rows and, on tap, hands the chosen contract back to the calling screen as a
 * result. Each row's title comes from the bill_open_number format filled with the contract's
 * project number and date, and the contract name sits beneath it. A tap packs the contract and the
 * billId and settlementNumber given at construction into an Intent, sets it as RESULT_OK on the
 * host Activity and finishes it. The screen that started the host then gets the choice in
 * onActivityResult.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.ContractsDTO;
import org.evrania.business.main.ui.BillsOpenEditActivity;
import org.evrania.business.main.ui.R;

public class SearchContractAdapter extends BaseAdapter {

    private ArrayList<ContractsDTO> data;
    private int billId;
    private String settlementNumber;

    /**
     * Only updateData sets this and getView reads it, so updateData must run before any row is
     * drawn.
     */
    private Context context;

    public SearchContractAdapter(ArrayList<ContractsDTO> contracts, int billId, String settlementNumber) {
        this.data = contracts;
        this.billId = billId;
        this.settlementNumber = settlementNumber;
    }

    public void updateData(ArrayList<ContractsDTO> data, Context context) {
        this.data = data;
        this.context = context;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the current list object in place, which also empties it for any caller holding the
     * same reference.
     */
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
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View rowView = inflater.inflate(R.layout.item_contract, parent, false);

        final TextView title = (TextView) rowView.findViewById(R.id.title_contract_item);
        final TextView subtitle = (TextView) rowView.findViewById(R.id.subtitle_contract_item);

        final DateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // The date is written with the full month name in the device locale.
        title.setText(String.format(context.getString(R.string.bill_open_number), data.get(position).getProjectNumberContract(), formatterBillNumber.format(data.get(position).getContractDate().getTime())));
        subtitle.setText(data.get(position).getContractName());
        view = rowView;

        rowView.setOnClickListener(v -> {
            final Intent intent = new Intent(rowView.getContext(), BillsOpenEditActivity.class);
            intent.putExtra("contractNumber", data.get(position).getProjectNumberContract());
            intent.putExtra("contractId", data.get(position).getId());
            intent.putExtra("contract", data.get(position));
            // billId and settlementNumber come from the constructor and are echoed back unchanged
            // with the chosen contract.
            intent.putExtra("billId", billId);
            intent.putExtra("settlementNumber", settlementNumber);
            ((Activity)v.getContext()).setResult(Activity.RESULT_OK, intent);
            ((Activity)v.getContext()).finish();
        });
        return view;
    }
}
