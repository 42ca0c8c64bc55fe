/*
 * Shows a list of contragents in a RecyclerView, where a null list entry is drawn as an
 * indeterminate progress row instead of a name row. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the name and a
 * tap handler. When the device is online, the tap handler opens ContragentEditActivity through the
 * fragment and passes the tapped DTO as a serializable extra. The backing list can be swapped out
 * or appended to, and both paths are followed by a full refresh.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.ui.fragments.ContragentsFragment;
import org.evrania.business.main.utils.NetHelper;

public class ContragentsScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int ITEM_TYPE = 0;
    private final int ITEM_PROG = 1;
    /**
     * Passed to the fragment's startActivityForResult, so the edit screen's result comes back to
     * that fragment's onActivityResult with code 1.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Kept by reference, not copied, so updateAll also grows whichever list the caller passed in.
     */
    private ArrayList<ContragentsDTO> contragentsList;
    private Activity context;
    private ContragentsFragment fragment;

    public ContragentsScreenAdapter(ArrayList<ContragentsDTO> contragentsDTOArrayList, Activity context,
                                    ContragentsFragment fragment) {
        contragentsList = contragentsDTOArrayList;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType is 0 for a real DTO and 1 for a null entry, as mapped by getItemViewType.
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
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // This is null for progress rows; it is only read inside the ItemViewHolder branch.
        final ContragentsDTO contragentsDto = contragentsList.get(position);

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.contragents.setText(contragentsDto.getName());
            // Every bind sets a new listener, so a recycled row never keeps the handler of the
            // item it showed before.
            itemViewHolder.contragentsLayout.setOnClickListener(v -> {
                // Connectivity is checked when the row is tapped, not when it is bound; offline, a
                // short toast is shown and nothing is launched.
                if (NetHelper.isOnline()) {
                    Intent intent = new Intent(context, ContragentEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contragent", contragentsList.get(position));
                    intent.putExtras(bundle);
                    fragment.startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.connection_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Swaps in the caller's list itself, so any later updateAll appends into this new list.
     */
    public void updateReplaceAll(ArrayList<ContragentsDTO> list) {
        contragentsList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, e.g. 20 rows plus 10 gives 30, then rebinds every row; the list
     * must already be non-null here.
     */
    public void updateAll(ArrayList<ContragentsDTO> list) {
        contragentsList.addAll(list);
        notifyDataSetChanged();
    }

    // A null entry in the list stands for the loading indicator row
    @Override
    public int getItemViewType(int position) {
        return contragentsList.get(position) != null ? ITEM_TYPE : ITEM_PROG;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return contragentsList != null ? contragentsList.size() : 0;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView contragents;
        View item;
        LinearLayout contragentsLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder and reused on every bind.
            contragents = (TextView) itemView.findViewById(R.id.name_contragent);
            item = itemView;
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
