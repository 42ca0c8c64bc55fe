/*
 * Fills a RecyclerView with the positions of a bill, each row showing a name and a count with its
 * unit. A null entry in the list becomes a progress row instead of a position row. Tapping a
 * position row starts EditPositionBillsActivity for a result, passing the bill, the chosen
 * position and the settings given to the constructor. update swaps in a new list and redraws every
 * row.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.evrania.business.main.dto.PositionDTO;
import org.evrania.business.main.ui.EditPositionBillsActivity;
import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.Types;

public class AddPositionBillsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * getItemViewType returns these values, and onCreateViewHolder uses them to choose a layout; a
	 * null list entry maps to VIEW_PROG.
	 */
	private final int VIEW_ITEM = 1;
	private final int VIEW_PROG = 0;
	/**
	 * The calling Activity receives this value, 1, as the requestCode in onActivityResult when the
	 * edit screen returns.
	 */
	private final int REQUEST_CODE = 1;
	private List<PositionDTO> positionsList;
	private Context mContext;
	private int billId;
	private boolean isNdsFlag;
	private Types.DocItemType docItemType;
	private String callerActivity;
	/**
	 * Forwarded unchanged as the "position" extra; it is not the row index.
	 */
	private int typePosition;

	/**
	 * The list is stored by reference, so the caller must call notifyDataSetChanged or update
	 * after changing it.
	 */
	public AddPositionBillsAdapter(Context context, ArrayList<PositionDTO> positionList, String callerActivity, int billId, boolean isNdsFlag, Types.DocItemType docItemType, int typePosition) {
		mContext = context;
		this.positionsList = positionList;
		this.billId = billId;
		this.isNdsFlag = isNdsFlag;
		this.docItemType = docItemType;
		this.callerActivity = callerActivity;
		this.typePosition = typePosition;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		// viewType comes from getItemViewType, so it is VIEW_ITEM for a non-null entry and
		// VIEW_PROG for a null one.
		if (viewType == VIEW_ITEM) {
			final View itemView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.item_add_position_bills, parent, false);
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
			// This entry is non-null, because only non-null entries get a ViewHolder through
			// getItemViewType.
			final PositionDTO positionDTO = positionsList.get(position);
			((ViewHolder) holder).title.setText(positionDTO.getNamePosition());
			// The count shows as "<count> <unit>", for example "3 pcs", and only when a unit name
			// exists; otherwise it is emptied.
			if (positionDTO.getUnitName() != null) {
				((ViewHolder) holder).count.setText(String.valueOf(positionDTO.getCount() + " " + positionDTO.getUnitName()));
			} else {
				((ViewHolder) holder).count.setText("");
			}
			((ViewHolder) holder).relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row's view context must be an Activity, because the listener casts it in
					// order to call startActivityForResult; another context type throws
					// ClassCastException.
					Intent intent = new Intent(mContext, EditPositionBillsActivity.class);
					intent.putExtra("billId", billId);
					// These values are read from the list when the row is tapped, at the index
					// captured when the row was bound.
					intent.putExtra("positionName", positionsList.get(position).getNamePosition());
					intent.putExtra("positionStockId", positionsList.get(position).getStockId());
					intent.putExtra("product_id", positionsList.get(position).getId());
					intent.putExtra("callerActivity", callerActivity);
					intent.putExtra("isNdsFlag", isNdsFlag);
					intent.putExtra("positionType", docItemType);
					intent.putExtra("position", typePosition);
					((Activity) v.getContext()).startActivityForResult(intent, REQUEST_CODE);
				}
			});
		} else {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		}
	}
	/**
	 * Replaces the whole list instead of appending, then redraws all rows.
	 */
	public void update(ArrayList<PositionDTO> itemPositionResultDTOs) {
		positionsList = itemPositionResultDTOs;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, a list [a, b, null] gives the types 1, 1 and 0, so the third row shows a
		// spinner.
		return positionsList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
	}

	@Override
	public int getItemCount() {
		// Null placeholders count as rows, so a list of 10 positions plus one null shows 11 rows.
		return positionsList.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private TextView title;
		private TextView count;
		private RelativeLayout relativeLayout;

		public ViewHolder(View itemView) {
			super(itemView);
			// The views are looked up once per holder and then reused each time a row is bound.
			title = (TextView) itemView.findViewById(R.id.title_add_position_bills);
			count = (TextView) itemView.findViewById(R.id.count_add_position_bills);
			relativeLayout = (RelativeLayout) itemView.findViewById(R.id.layout_add_position_bills);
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
