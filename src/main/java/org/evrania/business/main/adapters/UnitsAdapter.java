/*
 * Shows the units of measure in a RecyclerView that has two row kinds. getItemViewType picks the
 * kind from the list entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills it in. The adapter holds the caller's list by reference, and update appends each new page
 * to that same list. A tap on a unit row finishes the hosting activity with an OK result.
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

import org.evrania.business.main.dto.UnitsDTO;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.R;

/**
 * Lists units of measure to choose from. Tapping one returns its name to the position editor,
 * and null entries appear as loading spinners.
 */
public class UnitsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * The view type values only need to differ; getItemViewType returns VIEW_PROG for a null
	 * entry.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;

	private ArrayList<UnitsDTO> unitsList;
	private Context mContext;
	/**
	 * The adapter never reads billId itself; it only copies it into the result intent.
	 */
	private int billId;

	public UnitsAdapter(Context context, ArrayList<UnitsDTO> unitsList, int billId) {
		mContext = context;
		this.unitsList = unitsList;
		this.billId = billId;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == VIEW_ITEM) {
			final View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_unit, parent, false);
			vh = new ViewHolder(itemView);
		} else {
			final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
			vh = new ProgressViewHolder(itemView);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		// Only two holder classes exist, so any holder that is not a ViewHolder is a
		// ProgressViewHolder, and the cast in the else branch holds.
		if (holder instanceof ViewHolder) {
			final UnitsDTO unit = unitsList.get(position);
			((ViewHolder) holder).title.setText(unit.getNameUnit());
			((ViewHolder) holder).subtitle.setText(unit.getNationalSymbol());

			((ViewHolder) holder).unitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen unit's name goes back with billId to the position editor, which
					// started this screen for a result.
					Intent intent = new Intent(mContext, EditPositionBillsActivity.class);
					intent.putExtra("unitName", unit.getNameUnit());
					intent.putExtra("billId", billId);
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
		// The count includes null placeholders, so a list of 20 units plus one loading row gives
		// 21.
		return unitsList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, [unitA, unitB, null] gives VIEW_ITEM, VIEW_ITEM, VIEW_PROG.
		return unitsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	public void update(ArrayList<UnitsDTO> list) {
		// Appends a page to the list the activity also holds, so its null placeholder handling
		// works on the same list.
		unitsList.addAll(list);
		// Every row is rebound, not just the appended range.
		notifyDataSetChanged();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		private TextView title;
		private TextView subtitle;
		private LinearLayout unitLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.title_unit);
			subtitle = (TextView) itemView.findViewById(R.id.subtitle_unit);
			unitLayout = (LinearLayout) itemView.findViewById(R.id.layout_unit_item);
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
