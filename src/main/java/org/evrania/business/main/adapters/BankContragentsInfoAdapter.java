/*
 * Lists banks in a RecyclerView with their name and BIK, using a progress row for each null entry.
 * Tapping a bank puts its name, address, id and BIK, plus the bill id, into an intent. That intent
 * is returned to the calling Activity as RESULT_OK, and the Activity is finished. update appends
 * new banks to the same list that was passed to the constructor.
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

import java.util.ArrayList;

import org.evrania.business.main.dto.BanksDTO;
import org.evrania.business.main.ui.ContragentEditActivity;
import org.evrania.business.main.ui.R;

public class BankContragentsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;

	/**
	 * One field is shared by all rows and is overwritten on each tap.
	 */
	private Intent intent;
	private ArrayList<BanksDTO> banksList;
	private Context mContext;
	private int billId;

	/**
	 * The list is kept by reference; update's addAll therefore changes the caller's list as well.
	 */
	public BankContragentsInfoAdapter(Context context, ArrayList<BanksDTO> banksList, int billId) {
		mContext = context;
		this.banksList = banksList;
		this.billId = billId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			final View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_bank_selection, parent, false);
			vh = new ViewHolder(itemView);
		} else {
			final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
			vh = new ProgressViewHolder(itemView);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof ViewHolder) {
			((ViewHolder) holder).title.setText(banksList.get(position).getBankName());
			((ViewHolder) holder).subtitle.setText("БИК: " + banksList.get(position).getBik());

			((ViewHolder) holder).bankLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ContragentEditActivity is not started here; the intent only carries result
					// data, which the caller reads in onActivityResult.
					intent = new Intent(mContext, ContragentEditActivity.class);
					intent.putExtra("bankName", banksList.get(position).getBankName());
					intent.putExtra("bankAddress", banksList.get(position).getBankAddress());
					intent.putExtra("billId", billId);
					intent.putExtra("bankId", banksList.get(position).getBankId());
					intent.putExtra("bik", banksList.get(position).getBik());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Activity) v.getContext()).setResult(Activity.RESULT_OK, intent);
					((Activity) v.getContext()).finish();
				}
			});

		} else {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}

	@Override
	public int getItemCount() {
		// Null placeholders count as rows, so the spinner rows add to this size.
		return banksList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry gives VIEW_PROG, which onCreateViewHolder turns into a progress row.
		return banksList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	public void update(ArrayList<BanksDTO> list) {
		// Appends instead of replacing: 2 banks followed by update with 3 gives 5 rows.
		banksList.addAll(list);
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView subtitle;
		private LinearLayout bankLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title_bank_selection);
			subtitle = (TextView) itemView.findViewById(R.id.subtitle_bank_selection);
			// The three views are looked up once when the holder is created and reused for every
			// bind.
			bankLayout = (LinearLayout) itemView.findViewById(R.id.layout_bank);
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
