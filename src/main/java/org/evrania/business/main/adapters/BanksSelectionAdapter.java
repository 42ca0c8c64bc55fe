/*
 * Shows banks in a RecyclerView with two row kinds: a bank row with name and BIK for each non-null
 * entry, and a spinner row for each null entry. getItemViewType picks the kind from the entry at a
 * position, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it. Tapping
 * a bank row finishes the hosting activity with RESULT_OK and an intent carrying that bank's
 * fields together with the billId given at construction. update appends pages to the held list and
 * redraws every row.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.ui.R;

/**
 * Paged bank list of BankSelectionActivity. A tap returns the bank to the activity's caller, and
 * null entries appear as loading rows.
 */
public class BanksSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder treats any code other than
     * VIEW_ITEM as a progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * Held by reference, so pages added through update also land in the list object passed to the
     * constructor; a null element stands for a loading row.
     */
    private ArrayList<BanksDTO> banksList;
    private Context mContext;
    /**
     * Copied unchanged into every result intent under the key billId.
     */
    private int billId;

    public BanksSelectionAdapter(Context context, ArrayList<BanksDTO> banksList, int billId) {
        mContext = context;
        this.banksList = banksList;
        this.billId = billId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Only VIEW_ITEM gets the bank layout; VIEW_PROG, or any other code, gets item_progress.
        if (viewType == VIEW_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bank_selection, parent, false);
            vh = new ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(itemView);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            // Only non-null entries reach this branch, because getItemViewType sends null ones to
            // ProgressViewHolder.
            final BanksDTO bank = banksList.get(position);
            ((ViewHolder) holder).title.setText(bank.getBankName());
            ((ViewHolder) holder).subtitle.setText("БИК: " + bank.getBik());
            ((ViewHolder) holder).bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter is built with the application context, so the hosting activity
                    // is taken from the clicked view.
                    Intent intent = new Intent();
                    // The caller must read these exact keys: bankName, bankAddress and bik as
                    // strings, billId and bankId as ints.
                    intent.putExtra("bankName", bank.getBankName());
                    intent.putExtra("bankAddress", bank.getBankAddress());
                    intent.putExtra("billId", billId);
                    intent.putExtra("bankId", bank.getBankId());
                    intent.putExtra("bik", bank.getBik());
                    ((Activity) v.getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity) v.getContext()).finish();
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView never calls getItemViewType on it.
        return banksList != null ? banksList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a list [bankA, null] gives types 1 and 0, a bank row followed by a spinner.
        return banksList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * Appends a received page to the list shown.
     */
    public void update(ArrayList<BanksDTO> list) {
        // An adapter built with null gets its list on the first page; later pages go into that
        // same list.
        if (banksList == null) {
            banksList = new ArrayList<>();
        }
        // The page must be non-null, since ArrayList.addAll throws NullPointerException on null.
        banksList.addAll(list);
        // Rebinds all rows because the appended range is not reported separately.
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private LinearLayout bankLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_bank_selection);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle_bank_selection);
            bankLayout = (LinearLayout) itemView.findViewById(R.id.layout_bank);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so onBindViewHolder can set it to indeterminate.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
