/*
 * Lists positions matching a search, each row showing the position name and its unit, and opens
 * EditPositionBillsActivity for a tapped position. The host AddPositionBillsActivity, passed at
 * construction, supplies the units label string. It also starts the edit screen with request code
 * 1, so it receives the result. Each tap forwards the constructor's billId and callerActivity
 * along with the trimmed name, the unit and a flag derived from the item's document type.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.PositionDTO;
import org.evrania.business.main.ui.AddPositionBillsActivity;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.R;

public class SearchPositionAdapter extends BaseAdapter {

   private ArrayList<PositionDTO> data;
   private String callerActivity;
   private int billId;
   private Activity activity;

   public SearchPositionAdapter(ArrayList<PositionDTO> data, String callerActivity,int billId, AddPositionBillsActivity addPositionBillsActivity) {
      this.data = data;
      this.callerActivity = callerActivity;
      this.billId = billId;
      this.activity = addPositionBillsActivity;
   }

   public void updateData(ArrayList<PositionDTO> data) {
      this.data = data;
      notifyDataSetChanged();
   }

   public void clearData() {

      data.clear();
      notifyDataSetChanged();
   }

   @Override
   public int getCount() {
      // A null list counts as empty, so no rows are shown rather than failing.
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
   public View getView(int position, View view, ViewGroup parent) {

      final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      final View rowView = inflater.inflate(R.layout.search_positions, parent, false);
      final TextView namePosition = (TextView) rowView.findViewById(R.id.name_positions);
      final TextView units = (TextView) rowView.findViewById(R.id.units_position);
      LinearLayout positionsContainer = (LinearLayout) rowView.findViewById(R.id.search_container);
      namePosition.setText(data.get(position).getNamePosition());
      try {
         // A missing unit name falls back to fixed text, appended after the units_name prefix.
         String unitName = (data.get(position).getUnitName() != null) ?data.get(position).getUnitName() : " отсутствует";
         units.setText(activity.getString(R.string.units_name) + unitName);

         // Taps are handled on the search_container layout rather than on the row view itself.
         positionsContainer.setOnClickListener(v -> {
            String unitsSafetyNull = "";
            if (data.get(position) != null) {
               unitsSafetyNull = data.get(position).getUnitName();
            }
            final Intent intent = new Intent(activity, EditPositionBillsActivity.class);
            intent.putExtra("billId", billId);
            intent.putExtra("callerActivity", callerActivity);
            intent.putExtra("positionName", data.get(position).getNamePosition().trim());
            // The position extra is a flag: 0 when getDocItemType is null and 1 for any type. For
            // example, a position with no document type sends 0.
            intent.putExtra("position", (data.get(position).getDocItemType() == null) ? 0 : 1);
            // units may be null when the item has no unit name; the fallback text shown in the row
            // is not sent.
            intent.putExtra("units", unitsSafetyNull);
            activity.startActivityForResult(intent, 1);
         });
      } catch (IndexOutOfBoundsException e) {
      }
      view = rowView;
      return view;
   }

}
