/*
 * Shows a paged list of chats, each row with a status, a subject and the time since last activity,
 * and opens ChatActivity with the row's chatId when the row is tapped. Binding the last row calls
 * callbackChats so the owner can fetch the next page, which it then hands to update to append;
 * setData replaces the whole list instead. Both pass through the duplicate filter, which also
 * triggers the redraw.
 */
package org.evrania.business.main.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.evrania.business.main.dto.ChatDTO;
import org.evrania.business.main.ui.ChatActivity;
import org.evrania.business.main.ui.R;
import org.evrania.business.main.utils.DateTimeUtils;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private  Context context;
    /**
     * The constructor overwrites this with the caller's list, which may be null; getItemCount
     * treats null as zero rows.
     */
    private ArrayList<ChatDTO> localChats = new ArrayList<>();
    private int position;
    public CallbackChats callbackChats;

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        private TextView status;
        private RelativeLayout chatContainer;
        private TextView subject;
        private TextView lastActivityTime;
        ChatListViewHolderClick listener;

        public interface ChatListViewHolderClick{
            void onChatListItemClick(View v,int position);
        }


        public ViewHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.chat_status);
            subject = (TextView) itemView.findViewById(R.id.chat_theme);
            lastActivityTime = (TextView) itemView.findViewById(R.id.chat_creation_time);
            chatContainer = (RelativeLayout) itemView.findViewById(R.id.chat_container);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            listener.onChatListItemClick(view,getAdapterPosition());

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ChatDTO chat = localChats.get(position);
        // Recorded for getPosition; it follows whichever row RecyclerView bound last, not a
        // visible or clicked one.
        this.position = holder.getAdapterPosition();
        holder.status.setText(chat.getStatus());
        holder.subject.setText(chat.getChatSubject());
        holder.lastActivityTime.setText(DateTimeUtils.getPassedTime(chat.getLastActivityDate()));

        // Statuses other than these three set no background, so the row keeps whatever background
        // its view already had.
        switch (chat.getStatus()) {
            case "Ответ получен":
                holder.status.setBackgroundResource(R.drawable.chat_status_answered);
                break;
            case "Отправлено":
                holder.status.setBackgroundResource(R.drawable.chat_status_sent);
                break;
            case "Закрыто":
                holder.status.setBackgroundResource(R.drawable.chat_status_done);
                break;
        }

        holder.chatContainer.setOnClickListener(view -> {
            Intent intent = new Intent(context,ChatActivity.class);
            // The lambda captures the bind-time position, and getChatId looks that index up in
            // localChats only when the row is clicked.
            intent.putExtra("chatId", getChatId(position));
            context.startActivity(intent);
        });
        // Binding the last row, e.g. position 19 of 20, asks for the next page; binding that row
        // again, on scrolling back or after notifyDataSetChanged, asks again.
        if (localChats != null && position == localChats.size() - 1) {
            //if the current position is the last of all chats -> load next page of chats
            callbackChats.callbackPaginationChats();
        }
    }

    @Override
    public int getItemCount() {
        return localChats != null ? localChats.size() : 0;
    }

    public ChatListAdapter(ArrayList<ChatDTO> chats, Context context, CallbackChats callbackChats) {
        localChats = chats;
        this.context = context;
        this.callbackChats = callbackChats;
    }

    @Override
    public long getItemId(int position) {
        return localChats.get(position).getChatId();
    }

    public int getChatId(int position) {
        return localChats.get(position).getChatId();
    }

    public void setData(ArrayList<ChatDTO> chats) {
        // An empty page leaves the current list in place; the duplicate filter and the refresh
        // still run.
        if (!chats.isEmpty()) {
            localChats = chats;
        }
        filterChatsOnDuplicates();
        Log.d("First page" ," itself");
    }

    public void update(ArrayList<ChatDTO> chats) {
        if (!chats.isEmpty()) {
            // New chats go onto the end of the held list, which is the same object passed to the
            // constructor or to setData.
            localChats.addAll(chats);
            filterChatsOnDuplicates();
            Log.d("Some pages" ," itself");
        }

    }

    public int getPosition() {
        return position;
    }

    private void filterChatsOnDuplicates() {
        // Only neighbouring entries are compared, so a chatId repeated further apart stays.
        // Example: ids 5,5,5,7 give a removal at i=0, i drops back to 0, a second removal follows,
        // leaving 5,7.
        for (int i = 0; i < localChats.size() - 1; i++) {
            if(localChats.get(i).getChatId()==localChats.get(i+1).getChatId()){
                localChats.remove(i);
                // recheck the same index against the element that moved into it
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in the adapter after the
     * next refresh.
     */
    public ArrayList<ChatDTO> getFilteredChats() {
        return localChats;
    }

    public interface CallbackChats {
        void callbackPaginationChats();
    }
}
