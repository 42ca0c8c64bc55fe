/*
 * Binds chat messages to a RecyclerView, using a left-aligned layout for operator messages and a
 * right-aligned one for user messages. onBindViewHolder fills in the name, text and time. It adds
 * a day header when a message's day of year differs from the previous message's, and inflates one
 * image view per attachment into the holder's attachment row. Holders report row taps through
 * MessageListViewHolderClick, which the adapter turns into hiding the soft keyboard, and binding
 * position 0 notifies the owner through CallbackChatMessages. The list given to the constructor is
 * the same object that update() clears and refills.
 */
package org.evrania.business.main.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import org.evrania.business.main.dto.MessageDTO;
import org.evrania.business.main.ui.ChatActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.BitmapRotateHelper;
import org.evrania.business.main.utils.ClipboardUtils;
import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.ui.connectivitylayer.Types;

public class MessagesListAdapter extends RecyclerView.Adapter<MessagesListAdapter.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; only OPERATOR
     * selects the left layout, and any other value gets the right layout.
     */
    private final int USER = 0;
    private final int OPERATOR = 1;
    /**
     * Held by reference, so update() changes the caller's list object as well.
     */
    private List<MessageDTO> messages;
    /**
     * Overwritten with the message at the position being bound on every onBindViewHolder call.
     */
    private MessageDTO messageDTO;
    private MessagesListAdapter messagesListAdapter;
    Activity activity;
    /**
     * Holds only the most recently created holder; each onCreateViewHolder call replaces it.
     */
    ViewHolder viewHolder;
    private CallbackChatMessages callbackChatMessages;

    public MessagesListAdapter(List<MessageDTO> messages, Activity activity, CallbackChatMessages callbackChatMessages) {
        this.messages = messages;
        this.activity = activity;
        this.callbackChatMessages = callbackChatMessages;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == OPERATOR ? R.layout.item_message_list_left : R.layout.item_message_list_right, parent, false);

         // The click callback receives the tapped view and its adapter position; only the view is
         // used, to hide the keyboard from that view's window.
         viewHolder = new ViewHolder(view, (caller, chatId) -> hideKeyboard(caller), activity);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        messageDTO = messages.get(position);
        int dayOfYear = DateTimeUtils.getDayOfYear(messageDTO.getTime());
        // Fires each time position 0 is bound, including the rebind that follows
        // notifyDataSetChanged in update().
        if (position == 0) {
            callbackChatMessages.callbackClick();
        }
        // The day of the previous item (position - 1). For position 0 it stays 0.
        int dayOfYearPrevious = 0;
        if (position != 0) {
            MessageDTO previousMessageDTO = messages.get(position - 1);
            dayOfYearPrevious = DateTimeUtils.getDayOfYear(previousMessageDTO.getTime());
        }

        holder.operatorName.setText(messageDTO.getName());
        holder.messageText.setText(messageDTO.getMessage());

        holder.messageTime.setText(DateTimeUtils.getMessageTime(messageDTO.getTime()));

        // The header is made visible only when the day changes. Example: a previous message on day
        // 45 and this one on day 46 gives a header. For position 0 the comparison is against 0.
        if (dayOfYear != dayOfYearPrevious) {
            holder.date.setVisibility(View.VISIBLE);
            // Today and yesterday get a fixed word ("Сегодня", "Вчера") instead of a date, and
            // older days use DateTimeUtils.getDateString; each label is followed by this message's
            // time.
            if (DateTimeUtils.isDateToday(messageDTO.getTime())) {
                holder.date.setText(String.format("%1s, %2s", "Сегодня", DateTimeUtils.getMessageTime(messageDTO.getTime())));
            } else if (DateTimeUtils.isDateYesterday(messageDTO.getTime())) {
                holder.date.setText(String.format("%1s, %2s", "Вчера", DateTimeUtils.getMessageTime(messageDTO.getTime())));
            } else {
                holder.date.setText(String.format("%1s, %2s", DateTimeUtils.getDateString(messageDTO.getTime()), DateTimeUtils.getMessageTime(messageDTO.getTime())));
            }
        }
        // Insertion index into linearImageLayout, so attachment images appear in list order.
        int i = 0;
        // Server attachments take precedence; local paths are shown only when the attachment count
        // is zero.
        if (messageDTO.getAttachmentCount() > 0) {

            for (Types.KayakoAttachment kayakoAttachment: messageDTO.getAttachments()
                    ) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View addView = layoutInflater.inflate(R.layout.item_attach_image, holder.viewGroup, false);
                ImageView imageView = addView.findViewById(R.id.imageview_attach);
                String selectedImage  = kayakoAttachment.getURL();
                // The URL goes to ImageUtils.decodeSampledBitmapFromFile with a 100 x 100 target,
                // and the result is then rotated by BitmapRotateHelper using the same string.
                Bitmap newBitmap = ImageUtils.decodeSampledBitmapFromFile(selectedImage, 100, 100);
                try {
                    imageView.setImageBitmap(BitmapRotateHelper.modifyOrientation(newBitmap, selectedImage));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.linearImageLayout.addView(addView, i);
                i++;
            }
        }else if(messageDTO.hasLocalAttachments()){

            for (String localKayakoAttachment: messageDTO.getLocalAttachments()
                    ) {
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View addView = layoutInflater.inflate(R.layout.item_attach_image, holder.viewGroup, false);
                ImageView imageView = addView.findViewById(R.id.imageview_attach);

                Bitmap newBitmap = ImageUtils.decodeSampledBitmapFromFile(localKayakoAttachment, 100, 100);
                try {
                    imageView.setImageBitmap(BitmapRotateHelper.modifyOrientation(newBitmap, localKayakoAttachment));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                holder.linearImageLayout.addView(addView, i);
                i++;

            }



        }

    }

    /**
     * Copies the new items into the existing list instead of swapping the reference, then redraws
     * every row.
     */
    public void update(List<MessageDTO> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    @Override
    public int getItemViewType(int position) {

        // User messages map to USER and every other message to OPERATOR.
        return messages.get(position).isUserMessage() ? USER : !messages.get(position).isUserMessage() ? OPERATOR : -1;
    }

    public interface CallbackChatMessages {
        void callbackClick();
    }

    /**
     * Looks up the row's views once and wires press handlers on the message bubble; taps on the
     * whole row go to the listener with the current adapter position.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private MessageListViewHolderClick listener;
        private TextView date;
        private TextView operatorName;
        private TextView messageText;
        private TextView messageTime;
        private LinearLayout messegaLayout;
        private LinearLayout linearImageLayout;
        private ViewGroup viewGroup;

        public ViewHolder(View itemView, MessageListViewHolderClick listener, Activity activity) {
            super(itemView);
            // RecyclerView will not reuse this holder for another position, so attachment views
            // appended during binding stay tied to one message.
            setIsRecyclable(false);
            this.listener = listener;
            date = itemView.findViewById(R.id.date);
            operatorName = itemView.findViewById(R.id.operator_name);
            messageText = itemView.findViewById(R.id.message_text_in_chat);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());

            messageTime = itemView.findViewById(R.id.message_time);
            messegaLayout = itemView.findViewById(R.id.linear);
            // Long press copies the message text and highlights it; a tap removes the highlight
            messegaLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copying and highlighting happen only inside ChatActivity, but the long press
                    // is consumed in every case, so no click follows it.
                    if (activity instanceof ChatActivity) {
                        ClipboardUtils.copy(messageText.getText().toString(), activity);
                        messageText.setBackgroundColor(ContextCompat.getColor(activity, R.color.green));
                    }
                    return true;
                }
            });

            messegaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageText.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
                }
            });
        linearImageLayout  = itemView.findViewById(R.id.attachments);
        viewGroup = itemView.findViewById(R.id.item_attach_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item left the
            // adapter before the tap was handled.
            listener.onMessageListItemClick(v, getAdapterPosition());


        }

        public interface MessageListViewHolderClick {
            void onMessageListItemClick(View view, int position);
        }
    }

    /**
     * The service lookup or the view may be null; either case skips hiding instead of throwing.
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
