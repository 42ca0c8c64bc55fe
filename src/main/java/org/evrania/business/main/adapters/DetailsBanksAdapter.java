/*
 * Shows a company's settlement accounts, one row per account with its bank name and its number
 * prefixed by "р/c". The row's edit container works only when the host is DetailsEditActivity. In
 * that case it opens NewSettlementAccountActivity in editing mode, passing the account's fields as
 * extras. The result comes back to the host activity under
 * DetailsAccountActivity.REQUEST_CODE_BANK. updateList replaces the data and redraws all rows.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.dto.SettlementAccountDto;
import org.evrania.business.main.ui.DetailsAccountActivity;
import org.evrania.business.main.ui.DetailsEditActivity;
import org.evrania.business.main.ui.NewSettlementAccountActivity;
import org.evrania.business.main.ui.R;

public class DetailsBanksAdapter extends RecyclerView.Adapter<DetailsBanksAdapter.ViewHolder> {

    private ArrayList<SettlementAccountDto> settlementAccounts;
    private ArrayList<BanksDTO> banksList;

    public DetailsBanksAdapter(ArrayList<SettlementAccountDto> settlementAccounts, ArrayList<BanksDTO> banksList) {
        this.settlementAccounts = settlementAccounts;
        this.banksList = banksList;
    }


    @Override
    public DetailsBanksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row layout is used, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_item_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DetailsBanksAdapter.ViewHolder holder, final int position) {
        SettlementAccountDto settlementAccountDto = settlementAccounts.get(position);
        holder.detailsItemBankNameView.setText(settlementAccountDto.getBankName());
        holder.editDetailsBankContainer.setOnClickListener(view -> {
            // Outside DetailsEditActivity a tap does nothing, and this check is also what makes
            // the Activity cast below valid.
            if (view.getContext() instanceof DetailsEditActivity) {
                Intent intent = new Intent(view.getContext(), NewSettlementAccountActivity.class);
                // The keys are literal strings, including names like "getSettlementAccountId()",
                // and the bank name goes in twice under two keys, so the receiving screen has to
                // read these exact keys.
                intent.putExtra("getSettlementAccountId()", settlementAccounts.get(position).getSettlementAccountId());
                intent.putExtra("getBankName()", settlementAccounts.get(position).getBankName());
                intent.putExtra("getSettlementAccount()", settlementAccounts.get(position).getSettlementNumber());
                intent.putExtra("enableCreateButton", true);
                intent.putExtra("bankId", settlementAccounts.get(position).getBankId());
                intent.putExtra("bankAddress", settlementAccounts.get(position).getBankAddress());
                intent.putExtra("bankName", settlementAccounts.get(position).getBankName());
                intent.putExtra("callerActivity", "flag");
                intent.putExtra("primary_bank", settlementAccounts.get(position).isPrimary());
                // Together with enableCreateButton, this marks the launch as editing an existing
                // account rather than creating a new one.
                intent.putExtra("editing_account", true);
                ((Activity) view.getContext()).startActivityForResult(intent,
                        DetailsAccountActivity.REQUEST_CODE_BANK);
            }
        });
        // For example, a settlement number of 123 shows as "р/c 123".
        holder.detailsItemBankBikTextView.setText(String.format("р/c %s", settlementAccountDto.getSettlementNumber()));
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            // If the list is null, size() throws, the exception is caught, and the count stays 0.
            count = settlementAccounts.size();
        } catch (NullPointerException ex) {
        }
        return count;
    }

    public void updateList(ArrayList<SettlementAccountDto> replaceList) {
        // Keeps the caller's list by reference, not a copy, and then rebinds every row.
        settlementAccounts = replaceList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView detailsItemBankNameView;
        private TextView detailsItemBankBikTextView;
        private LinearLayout editDetailsBankContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            detailsItemBankNameView = (TextView) itemView.findViewById(R.id.details_bank_name);
            detailsItemBankBikTextView = (TextView) itemView.findViewById(R.id.details_bank_bik);
            editDetailsBankContainer = (LinearLayout) itemView.findViewById(R.id.edit_details_bank);
        }
    }
}
