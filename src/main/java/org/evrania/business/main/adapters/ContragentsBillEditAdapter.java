/*
 * Shows contragents in a RecyclerView, using a name row for each non-null entry and a spinner row
 * for each null one. getItemViewType chooses the row kind, onCreateViewHolder inflates its layout
 * and onBindViewHolder sets the name and a click handler. On a tap the handler checks
 * NetHelper.isOnline: when online it finishes the hosting activity with RESULT_OK and the bill and
 * contragent data, otherwise it shows a connection error toast and the screen stays open. update
 * appends a page to the held list and redraws.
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
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.NetHelper;

/**
 * Contragent names to pick for a bill, plus a loading row wherever the list holds null. A tap
 * returns the bill id and the contragent's id and name to the activity's caller.
 */
public class ContragentsBillEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The codes are the reverse of those in BanksSelectionAdapter: 0 is the name row and 1 the
     * progress row.
     */
    private final int ITEM_TYPE = 0;
    private final int ITEM_PROG = 1;
    /**
     * Held by reference and never replaced, so update needs it non-null; a null element shows as a
     * loading row.
     */
    private ArrayList<ContragentsDTO> contragentsList;
    /**
     * Used only for the offline toast; the result goes to the activity taken from the clicked
     * view.
     */
    private Context context;
    /**
     * Copied unchanged into every result intent under billId.
     */
    private int billId;

    public ContragentsBillEditAdapter(Context context, ArrayList<ContragentsDTO> contragentsList, int billId) {
        this.context = context;
        this.contragentsList = contragentsList;
        this.billId = billId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any code other than ITEM_TYPE gets the progress layout.
        if (viewType == ITEM_TYPE) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.contragents_items, parent, false);
            viewHolder = new ItemViewHolder(item);
        } else {
            View progress = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(progress);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Non-null here, since null entries are mapped to ProgressViewHolder by
            // getItemViewType.
            final ContragentsDTO contragentsDto = contragentsList.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.contragents.setText(contragentsDto.getName());
            itemViewHolder.contragentsLayout.setOnClickListener(v -> {
                // Connectivity is checked on each tap rather than at bind time, so a row bound
                // while offline works once the connection returns.
                if (NetHelper.isOnline()) {
                    // The adapter holds the application context, so the hosting activity is taken
                    // from the clicked view.
                    Intent intent = new Intent();
                    // The caller must read billId as an int, plus contragentId and contragentName.
                    intent.putExtra("billId", billId);
                    intent.putExtra("contragentId", contragentsDto.getId());
                    intent.putExtra("contragentName", contragentsDto.getName());
                    ((Activity) v.getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity) v.getContext()).finish();
                } else {
                    // Nothing is finished offline, so the user can tap the same row again.
                    Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Appends a received page to the list shown. Passing the adapter's own list only refreshes it.
     */
    public void update(ArrayList<ContragentsDTO> list) {
        // Appending the list to itself would double every entry, e.g. [a, b] would become [a, b,
        // a, b].
        if (list != contragentsList) {
            contragentsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: [c1, null] gives types 0 and 1, a name row followed by a spinner.
        return contragentsList.get(position) != null ? ITEM_TYPE : ITEM_PROG;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType is never called on it.
        return contragentsList != null ? contragentsList.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contragents;
        LinearLayout contragentsLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            contragents = (TextView) itemView.findViewById(R.id.name_contragent);
            contragentsLayout = (LinearLayout) itemView.findViewById(R.id.contragents_layout);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }
}
