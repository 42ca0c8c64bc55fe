/*
 * Lists settlement accounts in a RecyclerView and returns the tapped one to the screen that opened
 * the host Activity. ViewHolder looks up the title, the subtitle and the clickable layout once per
 * inflated item. onBindViewHolder then fills in the bank name and settlement number for each
 * position. A tap builds a result Intent carrying the billId and contractNumber given at
 * construction plus the chosen account's bank name, number and id, sets it as RESULT_OK and
 * finishes the host Activity.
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

import java.util.ArrayList;

import org.evrania.business.main.dto.BillsModelDTO;
import org.evrania.business.main.ui.R;

public class SettlementAccountsAdapter extends RecyclerView.Adapter<SettlementAccountsAdapter.ViewHolder> {

    /**
     * billId and contractNumber are not shown in rows; they are echoed back unchanged in each
     * result.
     */
    private int billId;
    private String contractNumber;
    private ArrayList<BillsModelDTO> settlementAccountsWithBalanceList;
    private Context mContext;

    public SettlementAccountsAdapter(Context context, ArrayList<BillsModelDTO> settlementAccountsWithBalanceList, int billId, String contractNumber) {
        this.mContext = context;
        this.billId = billId;
        this.contractNumber = contractNumber;
        this.settlementAccountsWithBalanceList = settlementAccountsWithBalanceList;
    }

    /**
     * Keeps references to the item's views so that rebinding a recycled item does not search the
     * layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private LinearLayout settlementAccountLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.title_settlement_account_item);
            subtitle = (TextView)itemView.findViewById(R.id.subtitle_settlement_account_item);
            settlementAccountLayout = (LinearLayout) itemView.findViewById(R.id.layout_settlement_account);
        }
    }

    @Override
    public SettlementAccountsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_settlement_accounts, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SettlementAccountsAdapter.ViewHolder viewHolder, final int position) {
        viewHolder.title.setText(settlementAccountsWithBalanceList.get(position).getBankNameSettlementAccounts());
        viewHolder.subtitle.setText(settlementAccountsWithBalanceList.get(position).getSettlementNumber());
        viewHolder.settlementAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("billId", billId);
                intent.putExtra("contractNumber", contractNumber);
                intent.putExtra("bankName", settlementAccountsWithBalanceList.get(position).getBankNameSettlementAccounts());
                intent.putExtra("settlementNumber", settlementAccountsWithBalanceList.get(position).getSettlementNumber());
                // The host must be an Activity for the cast; finishing it delivers these extras to
                // onActivityResult of the screen that started it.
                intent.putExtra("settlementId", settlementAccountsWithBalanceList.get(position).getSettlementAccountId());
                ((Activity)v.getContext()).setResult(Activity.RESULT_OK, intent);
                ((Activity)v.getContext()).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list shows no items.
        return settlementAccountsWithBalanceList.size();
    }
}
