/*
 * Lists banks for a selection screen, with each row showing a bank name and its БИК code. Tapping
 * a row sends the bank's name, address, id and БИК back to the calling screen as an OK result and
 * finishes the host activity.
 */
package org.evrania.business.main.adapters;

import android.annotation.SuppressLint;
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

import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.R;

public class SearchBanksAdapter extends BaseAdapter {

    private ArrayList<BanksDTO> data;
    private Context context;

    public SearchBanksAdapter(ArrayList<BanksDTO> data) {
        this.data = data;
    }

    /**
     * Replaces the list reference rather than copying it, so clearData later empties the caller's
     * list object.
     */
    public void updateData(ArrayList<BanksDTO> data, Context context){
        this.data = data;
        this.context = context;
        notifyDataSetChanged();
    }

    /**
     * Empties whichever list is currently held, which is the caller's own list, then refreshes.
     */
    public void clearData(){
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position , View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank_selection, parent, false);


        ViewHolder viewHolder = new ViewHolder();
        viewHolder.initView(view);

        // If the position is no longer in the list, the row stays blank and a retry toast is shown
        // instead of the exception propagating.
        try {
            viewHolder.nameBank.setText(data.get(position).getBankName());
            viewHolder.bikBank.setText("БИК: " + data.get(position).getBik());


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The extras are read from data again at tap time, so the list must still hold
                    // this position when the row is tapped.
                    Intent intent = new Intent(view.getContext(), ContragentEditActivity.class);
                    intent.putExtra("bankName", data.get(position).getBankName());
                    intent.putExtra("bankAddress", data.get(position).getBankAddress());
                    intent.putExtra("bankId", data.get(position).getBankId());
                    intent.putExtra("bik", data.get(position).getBik());

                    // The view's context must be an Activity. The intent is returned as its OK
                    // result and the activity finishes, so the extras reach the screen that
                    // started it for a result rather than launching ContragentEditActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ((Activity) (view.getContext())).setResult(Activity.RESULT_OK, intent);
                    ((Activity) (view.getContext())).finish();

                }
            });
        } catch (IndexOutOfBoundsException e){
            Toast.makeText(view.getContext(), "Повторите попытку", Toast.LENGTH_SHORT).show();
        }


        return view;
    }

private static class ViewHolder{
        private TextView nameBank, bikBank;

        public void initView(View view){
            nameBank = view.findViewById(R.id.title_bank_selection);
            bikBank = view.findViewById(R.id.subtitle_bank_selection);
        }
}

}
