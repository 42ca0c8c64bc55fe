/*
 * Shows attached bitmaps in a list, each with a button that removes the image. Tapping the button
 * deletes the bitmap from the adapter's list and redraws it. It then tells the owning
 * CreateNewChatActivity or ChatActivity to drop the local path at the same index. Images pass
 * through BitmapRotateHelper before display.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.evrania.business.main.ui.ChatActivity;
import org.evrania.business.main.ui.CreateNewChatActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.BitmapRotateHelper;

public class AttachmentsAdapter extends ListBaseAdapter {

	/**
	 * Rows are read from this list, which only updateList sets. The list given to a constructor
	 * goes to the base class, so updateList must run before rows are drawn.
	 */
	private ArrayList<Bitmap> listOfAttacments;
	private Context context;
	private ChatActivity.Attachments attachments;

	public AttachmentsAdapter(Context context, List<?> attachmentBitmaps, LayoutInflater inflater, ChatActivity.Attachments attachments) {
		super(attachmentBitmaps, inflater);
		this.context = context;
		this.attachments = attachments;
	}

	/**
	 * Leaves attachments null, so removing an image inside a ChatActivity needs the four-argument
	 * constructor.
	 */
	public AttachmentsAdapter(Context context, List<?> attachmentBitmaps, LayoutInflater inflater) {
		super(attachmentBitmaps, inflater);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Bitmap bitmap = listOfAttacments.get(position);
		ViewHolder holder;

		// A recycled row keeps its holder in the view tag, so the two image views are looked up
		// only once per row.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_add_to_message, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.close = (ImageView) convertView.findViewById(R.id.delete_image_from_attach);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.close.setOnClickListener(v -> {
			// The same index is then removed from the activity's path list, keeping the bitmaps
			// and their paths in the same order.
			listOfAttacments.remove(position);
			notifyDataSetChanged();
			if (context != null) {
				if (context instanceof CreateNewChatActivity) {
					((CreateNewChatActivity)context).removeFromLocalPath(position);
				} else if (context instanceof ChatActivity){
					attachments.removeFromLocalPath(position);
					// The image grid is hidden only in ChatActivity, once the last attachment is
					// removed.
					if (listOfAttacments.isEmpty()) {
						((ChatActivity) context).getGridImageLayout().setVisibility(View.GONE);
					}
				}
			}
		});
		try {
			holder.imageView.setImageBitmap(BitmapRotateHelper.modifyOrientation(bitmap, ""));
		} catch (IOException e) {
			// On IOException the image view is not updated, so a recycled row keeps the bitmap it
			// showed before.
			e.printStackTrace();
		}
		return convertView;
	}

	public static class ViewHolder {
		ImageView imageView;
		ImageView close;
    }

	public void updateList(ArrayList<Bitmap> data){
		listOfAttacments = data;
		notifyDataSetChanged();
	}
}
