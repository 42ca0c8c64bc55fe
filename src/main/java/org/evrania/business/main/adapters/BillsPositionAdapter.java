/*
 * Shows the line items of one bill, each Types.DocItem as a row with its name, a
 * quantity-unit-price line and its getSumWithNDS value. The list is held by reference. clear
 * empties it in place, and update appends and redraws, so calling both in turn replaces the
 * contents.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.Types;

public class BillsPositionAdapter extends RecyclerView.Adapter<BillsPositionAdapter.ViewHolder> {

    private List<Types.DocItem> listBillDocItem;
    private Context mContext;

    public BillsPositionAdapter(Context context, List<Types.DocItem> listBillDocItem) {
        mContext = context;
        this.listBillDocItem = listBillDocItem;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView countPriceTextView;
        TextView sumTextView;
        RelativeLayout docItemView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.name_textView);
            countPriceTextView = (TextView) itemView.findViewById(R.id.count_price_textView);
            sumTextView = (TextView) itemView.findViewById(R.id.sum_textView);
            docItemView = (RelativeLayout) itemView.findViewById(R.id.layout_docitem_position);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bills_position, parent, false);
        viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A null entry leaves the row's text views unchanged.
        if (listBillDocItem.get(position) != null) {
            viewHolder.nameTextView.setText(listBillDocItem.get(position).getName());
            // The bill_position_price format receives the count, unit name and price in that
            // order; the sum uses the same bill_format_sum string as BillsAdapter.
            viewHolder.countPriceTextView.setText(String.format(mContext.getResources().getString(R.string.bill_position_price), listBillDocItem.get(position).getCount(), listBillDocItem.get(position).getUnitName(), listBillDocItem.get(position).getPrice()));
            viewHolder.sumTextView.setText(String.format(mContext.getResources().getString(R.string.bill_format_sum), listBillDocItem.get(position).getSumWithNDS()));
        }
    }

    @Override
    public int getItemCount() {
        return listBillDocItem.size();
    }

    /**
     * Clears without notifying, so call update or another notify afterwards for the change to
     * show.
     */
    public void clear() {
        listBillDocItem.clear();
    }

    public void update(List<Types.DocItem> list) {
        // Appends to the list passed into the constructor, which the caller also sees because it
        // is not copied.
        listBillDocItem.addAll(list);
        notifyDataSetChanged();
    }
}
