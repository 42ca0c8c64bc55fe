package org.evrania.business.main.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.CalendarDTO;
import org.evrania.business.main.ui.R;

/**
 * Rows show a checkbox, and isActual decides whether it is only shown as ticked or can be ticked by
 * the user. The date and report views are not filled here, and the row count follows calendarDTOs.
 */
public class CalendarListAdapter extends RecyclerView.Adapter<CalendarListAdapter.ItemViewHolder>{

    private ArrayList<CalendarDTO> calendarDTOs;
    private Activity activity;
    /**
     * When false, every bound row is forced checked. When true, ticking a row shows its button and
     * an undo snackbar.
     */
    private boolean isActual;

    public CalendarListAdapter(ArrayList<CalendarDTO> calendarDTOs, Activity activity, boolean isActual) {
        this.calendarDTOs = calendarDTOs;
        this.activity = activity;
        this.isActual = isActual;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView report;

        private Button calendarButton;
        private CheckBox calendarCheckBox;
        private Snackbar snackbar;

        public ItemViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date_calender);
            report = (TextView) itemView.findViewById(R.id.report_calender);
            calendarButton = (Button) itemView.findViewById(R.id.calendar_button);
            calendarCheckBox = (CheckBox) itemView.findViewById(R.id.calendar_checkbox);
            // The button stays hidden until the checkbox is ticked in the isActual == true mode.
            calendarButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calender_list, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // No listener is attached in this branch, so checking has no side effects.
        if (!isActual) {
            holder.calendarCheckBox.setChecked(true);
        } else {
            // A recycled holder starts unticked with its button hidden, and gets a new listener
            // on each bind, which replaces the previous one.
            holder.calendarCheckBox.setOnCheckedChangeListener(null);
            holder.calendarCheckBox.setChecked(false);
            holder.calendarButton.setVisibility(View.INVISIBLE);
            holder.calendarCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    holder.calendarButton.setVisibility(View.VISIBLE);
                    // The snackbar is kept on the holder so that unticking can dismiss it.
                    holder.snackbar = Snackbar
                            .make(holder.itemView.getRootView(), "Событие отмечено завершенным",
                                    Snackbar.LENGTH_LONG)
                            .setAction("ОТМЕНИТЬ", view -> {
                                // Unticking fires the listener's else branch, which dismisses the
                                // snackbar and hides the button again.
                                holder.calendarCheckBox.setChecked(false);
                            });

                    holder.snackbar.setActionTextColor(Color.WHITE);
                    View snackbarView = holder.snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#00973b"));
                    holder.snackbar.show();
                }else {
                    // This dismisses the snackbar shown by the last tick on this holder.
                    holder.snackbar.dismiss();
                    holder.calendarButton.setVisibility(View.INVISIBLE);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return calendarDTOs.size();
    }

}
