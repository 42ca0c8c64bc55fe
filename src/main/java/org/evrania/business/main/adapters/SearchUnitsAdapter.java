/*
 * Shows unit-of-measure search results in a ListView, one row per UnitsDTO with its name and
 * national symbol. The data list comes from the constructor and is swapped by updateData or
 * emptied by clearData, each followed by notifyDataSetChanged. getView inflates a new row on every
 * call, and a tap sets RESULT_OK with the unit name and billId on the hosting activity and
 * finishes it. A position past the end of the list while binding leaves the row blank and shows a
 * retry toast.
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
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.dto.UnitsDTO;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.R;

/**
 * Unit of measure search results: tapping a row hands the unit back to the position editor as
 * the activity result and finishes the screen.
 */
public class SearchUnitsAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by updateData; getCount reads its size, so it must be non-null.
     */
    private ArrayList<UnitsDTO> data;
    /**
     * Set only by updateData; getView and the click handler use the row's own context instead.
     */
    private Context context;
    private int billId;

    public SearchUnitsAdapter(ArrayList<UnitsDTO> data, int billId) {
        this.data = data;
        this.billId = billId;
    }

    /**
     * Takes the new list by reference, so later changes the caller makes to it show on the next
     * redraw.
     */
    public void updateData(ArrayList<UnitsDTO> data, Context context) {
        this.data = data;
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * The list is cleared in place, which also empties the caller's list object.
     */
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike SearchCityAdapter, there is no null check here, so data must be set.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so a new row and holder are built on every call.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unit, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.initView(view);

        // If data shrinks after the ListView has read getCount, get throws
        // IndexOutOfBoundsException and the catch below handles the row.
        try {
            final UnitsDTO unit = data.get(position);
            viewHolder.nameUnit.setText(unit.getNameUnit());
            viewHolder.symbolUnit.setText(unit.getNationalSymbol());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same result as a tap in the full list: the unit name and billId.
                    Intent intent = new Intent(view.getContext(), EditPositionBillsActivity.class);
                    intent.putExtra("unitName", unit.getNameUnit());
                    intent.putExtra("billId", billId);

                    ((Activity) (view.getContext())).setResult(Activity.RESULT_OK, intent);
                    ((Activity) (view.getContext())).finish();
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // The row stays blank and has no click handler.
            Toast.makeText(view.getContext(), "Повторите попытку", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Holds the two text views for one getView call only; it is never attached to the row for
     * reuse.
     */
    private static class ViewHolder {
        private TextView nameUnit, symbolUnit;

        public void initView(View view) {
            nameUnit = view.findViewById(R.id.title_unit);
            symbolUnit = view.findViewById(R.id.subtitle_unit);
        }
    }

}
