/*
 * Lists contracts as rows showing the contract number with its date and the contract name; tapping
 * a row hands the chosen contract back as the activity result and closes the screen. billId and
 * settlementNumber are not shown in rows but are carried unchanged into that result.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.evrania.business.main.dto.ContractsDTO;
import org.evrania.business.main.ui.R;

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<ContractsDTO> contractsList;
    private int billId;
    private String settlementNumber;

    public ContractAdapter(Context context, ArrayList<ContractsDTO> projectsList, int billId, String settlementNumber) {
        mContext = context;
        contractsList = projectsList;
        this.billId=billId;
        this.settlementNumber=settlementNumber;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private LinearLayout contractLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.title_contract_item);
            subtitle =  itemView.findViewById(R.id.subtitle_contract_item);
            contractLayout =  itemView.findViewById(R.id.layout_contract);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.item_contract, parent, false);
        ContractAdapter.ViewHolder viewHolder = new ContractAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // A new formatter is made on each bind; the month is written out as a full word in the
        // device's default language, between a two-digit day and a four-digit year.
        SimpleDateFormat formatterBillNumber = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
        // The bill_open_number string resource takes the contract number and the formatted date as
        // its two format arguments, in that order.
        viewHolder.title.setText(String.format(mContext.getString(R.string.bill_open_number), contractsList.get(position).getProjectNumberContract(), formatterBillNumber.format(contractsList.get(position).getContractDate().getTime())));
        viewHolder.subtitle.setText(contractsList.get(position).getContractName());

        viewHolder.contractLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Intent used only to carry the result; it is returned through the
                // Activity the clicked view belongs to, so rows must live under an Activity
                // context, and that Activity is then finished.
                Intent intent=new Intent();
                intent.putExtra("contractNumber", contractsList.get(position).getProjectNumberContract());
                intent.putExtra("contractId", contractsList.get(position).getId());
                // The whole ContractsDTO goes in as an extra next to its number and id, so the
                // receiver can read either form.
                intent.putExtra("contract",  contractsList.get(position));
                intent.putExtra("billId", billId);
                intent.putExtra("settlementNumber", settlementNumber);
                ((Activity)v.getContext()).setResult(Activity.RESULT_OK,intent);
                ((Activity)v.getContext()).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return contractsList.size();
    }

}
