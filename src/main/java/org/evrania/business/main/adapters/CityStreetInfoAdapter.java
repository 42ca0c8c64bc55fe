/*
 * Lists city or street search results and, when a row is tapped, returns that row's codes and
 * names to the calling screen as the activity result and closes it. The constructor flag picks
 * which pair of names each row shows; update swaps in new results in place.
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
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.CityInfoDTO;
import org.evrania.business.main.ui.DetailsAccountActivity;
import org.evrania.business.main.ui.R;

public class CityStreetInfoAdapter extends RecyclerView.Adapter<CityStreetInfoAdapter.ViewHolder> {

    private ArrayList<CityInfoDTO> cityInfoList;
    private Activity activity;
    /**
     * True shows the street's formal and full names, false the city's; the result sent on tap is
     * the same in both modes.
     */
    private boolean changeTextView;


    public CityStreetInfoAdapter(ArrayList<CityInfoDTO> cityInfoList, Activity activity, boolean flag) {
        this.cityInfoList = cityInfoList;
        this.activity = activity;
        this.changeTextView=flag;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView fullName;
        private TextView shortName;
        private LinearLayout cityLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            fullName =  itemView.findViewById(R.id.full_name_city);
            shortName = itemView.findViewById(R.id.short_name_city);
            cityLayout = itemView.findViewById(R.id.city_info_layout);
        }
    }

    @Override
    public CityStreetInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_info_items, parent, false);
        return new CityStreetInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityStreetInfoAdapter.ViewHolder holder, int position) {
        final CityInfoDTO cityInfoDTO=cityInfoList.get(position);
        if(changeTextView) {
            holder.fullName.setText(cityInfoDTO.getFormalNameStreet());
            holder.shortName.setText(cityInfoDTO.getFullNameStreet());
        }else {
            holder.fullName.setText(cityInfoDTO.getFormalnameCity());
            holder.shortName.setText(cityInfoDTO.getFullNameCity());
        }
        holder.cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, DetailsAccountActivity.class);
                Bundle bundle = new Bundle();
                // The result always carries both codes, the city's formal name and the street's
                // full name, whichever names the row displays.
                bundle.putString("CITY_CODE", cityInfoDTO.getCityCode());
                bundle.putString("STREET_CODE", cityInfoDTO.getStreetCode());
                bundle.putString("CITY_FORMAL_NAME", cityInfoDTO.getFormalnameCity());
                bundle.putString("STREET", cityInfoDTO.getFullNameStreet());
                intent.putExtras(bundle);
                // RESULT_OK with these extras goes back to the screen that started this activity
                // for a result, and finish closes the picker at once.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cityInfoList.size();
    }

    public void update(ArrayList<CityInfoDTO> list){
        // The list object given to the constructor is cleared and refilled, so any caller still
        // holding it sees the new contents too.
        cityInfoList.clear();
        cityInfoList.addAll(list);
        notifyDataSetChanged();
    }



}
