/*
 * Lists CityInfoDTO search results through a ListView BaseAdapter, each row showing either the
 * city names or, when showStreets is set, the street names. getView inflates a fresh row on every
 * call, fills its two text views from the entry at the position and attaches a click handler. A
 * tap packs the entry's city code, street code, formal city name and full street name into a
 * bundle and finishes the host activity with RESULT_OK.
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

import java.util.ArrayList;

import org.evrania.business.main.dto.CityInfoDTO;
import org.evrania.business.main.ui.R;

/**
 * Search suggestions of CityInfoActivity: cities or, with showStreets, streets. Tapping one hands
 * the chosen codes back to the calling activity the same way CityStreetInfoAdapter does.
 */
public class SearchCityAdapter extends BaseAdapter {

    /**
     * Held by reference; a null list counts as empty in getCount.
     */
    private ArrayList<CityInfoDTO> data;
    /**
     * May be null; the click handler then uses the activity from the clicked view's context.
     */
    private Activity activity;
    /**
     * Fixed at construction; it chooses which names a row shows, not which values are returned.
     */
    private boolean showStreets;

    public SearchCityAdapter(ArrayList<CityInfoDTO> data, Activity activity, boolean showStreets) {
        this.data = data;
        this.activity = activity;
        this.showStreets = showStreets;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates a new row and binds a new click
        // handler.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_info_items, parent, false);
        TextView fullName = (TextView) view.findViewById(R.id.full_name_city);
        TextView shortName = (TextView) view.findViewById(R.id.short_name_city);
        final CityInfoDTO cityInfoDTO = data.get(position);
        // Street mode shows the formal street name over the full street name; city mode shows the
        // formal and full city names.
        if (showStreets) {
            fullName.setText(cityInfoDTO.getFormalNameStreet());
            shortName.setText(cityInfoDTO.getFullNameStreet());
        } else {
            fullName.setText(cityInfoDTO.getFormalnameCity());
            shortName.setText(cityInfoDTO.getFullNameCity());
        }
        view.findViewById(R.id.city_info_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an activity given, the one hosting the list is used.
                Activity host = activity != null ? activity : (Activity) v.getContext();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // All four values are sent in both modes, taken from the tapped entry as they are.
                bundle.putString("CITY_CODE", cityInfoDTO.getCityCode());
                bundle.putString("STREET_CODE", cityInfoDTO.getStreetCode());
                bundle.putString("CITY_FORMAL_NAME", cityInfoDTO.getFormalnameCity());
                bundle.putString("STREET", cityInfoDTO.getFullNameStreet());
                intent.putExtras(bundle);
                host.setResult(Activity.RESULT_OK, intent);
                host.finish();
            }
        });
        return view;
    }
}
