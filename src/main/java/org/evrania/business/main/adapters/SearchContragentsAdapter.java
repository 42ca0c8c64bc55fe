/*
 * Lists contragents by name and acts on a tap in one of two ways, chosen by the callerActivity
 * string given at construction. When that string equals "MainActivity", a tap opens
 * ContragentEditActivity with the whole contragent in a Bundle. For any other caller, a tap
 * returns the contragent's id and name as a RESULT_OK result and finishes the host Activity.
 * Either action runs only while NetHelper reports the device online; otherwise a connection error
 * toast is shown.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.evrania.business.main.dto.ContragentsDTO;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.NetHelper;

public class SearchContragentsAdapter extends BaseAdapter {

    private ArrayList<ContragentsDTO> data;
    /**
     * Compared case-sensitively with MAIN_ACTIVITY_NAME on each tap; a null value makes the tap
     * throw.
     */
    private String callerActivity;

    private final String MAIN_ACTIVITY_NAME = "MainActivity";

    public SearchContragentsAdapter(ArrayList<ContragentsDTO> data, String callerActivity) {
        this.data = data;
        this.callerActivity = callerActivity;
    }

    /**
     * Takes the new list by reference, so a later clearData empties that same list object.
     */
    public void updateAdapter(ArrayList<ContragentsDTO> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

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
        // Ids are row positions, not contragent ids.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View rowView = inflater.inflate(R.layout.search_items, parent, false);

        final TextView nameContragent = (TextView) rowView.findViewById(R.id.name_contragent);
        nameContragent.setText(data.get(position).getName());
        view = rowView;

        // Only the name text responds to taps, not the whole row.
        nameContragent.setOnClickListener(v -> {
            if (NetHelper.isOnline()) {
                if (callerActivity.equals(MAIN_ACTIVITY_NAME)) {
                    final Intent intent = new Intent(rowView.getContext(), ContragentEditActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable("contragent", data.get(position));
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    rowView.getContext().startActivity(intent);
                } else {
                    final Intent intent = new Intent();
                    // On this branch the host must be an Activity for the cast to succeed; its
                    // caller reads contragentId and contragentName from the result.
                    intent.putExtra("contragentId", data.get(position).getId());
                    intent.putExtra("contragentName", data.get(position).getName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity)rowView.getContext()).setResult(Activity.RESULT_OK, intent);
                    ((Activity)rowView.getContext()).finish();
                }
            } else {
                Toast.makeText(v.getContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
            }
        });
        return view;
    }
}
