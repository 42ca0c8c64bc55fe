/*
 * Represents one chat post, either converted from the server's Types.KayakoPost items or built
 * locally from text, a time and attachment strings. buildMessageList converts a ModelGetKayakoChat
 * response and returns the posts ordered by time, oldest first. Server-built messages carry a
 * name, a count and server attachments, but leave localAttachments null and timeInMills 0. Locally
 * built ones carry local attachments and a timeInMills derived from their calendar, but no name or
 * server attachments.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

public class MessageDTO implements Serializable  {
    private boolean isUserMessage;
    private String message;
    private String name;
    private Calendar time;
    private int attachmentCount;
    private List<Types.KayakoAttachment> attachments;
    /**
     * Only the local build sets this, so it is 0 for messages that come from the server.
     */
    private long timeInMills;
    private ArrayList<String> localAttachments;



   /**
    * After each add, the growing list is re-sorted with Calendar.compareTo on getTime, so it ends
    * up earliest to latest. For example, posts at 10:05 and 09:00 come out as [09:00, 10:05].
    * Collections.sort is stable, so posts with equal times keep their response order. Once two
    * items exist, every time must be non-null, or compare throws.
    */
   public static List<MessageDTO>buildMessageList(Context context, Types.ModelGetKayakoChat response){
       List<MessageDTO>result = new ArrayList<>();
       for (int i = 0;i<response.getItemsCount();i++){
           Types.KayakoPost c = response.getItemsList().get(i);
           MessageDTO dto = build(context,c);
           result.add(dto);
           Collections.sort(result, new Comparator<MessageDTO>() {
               @Override
               public int compare(MessageDTO lhs, MessageDTO rhs) {
                   return lhs.getTime().compareTo(rhs.getTime());                             }
           });
       }
        return result;
   }

    public static MessageDTO build(Context ctx, Types.KayakoPost c){
        MessageDTO dto = new MessageDTO();
        // A post that is not an answer is shown as the user's own message.
        dto.setIsUserMessege(!c.getIsAnswer());
        dto.setName(c.getCreatorFullName());
        dto.setMessage(c.getContent());
        dto.setTime(DateTimeUtils.buildCalendarFromDateTime(c.getDate()));
        dto.setAttachmentCount(c.getAttachmentsCount());
        dto.setAttachments(c.getAttachmentsList());
        return dto;
    }
    /**
     * The calendar supplies both time and timeInMills, so the two agree at creation. Name,
     * attachmentCount and attachments stay unset.
     */
    public static MessageDTO build(String message, Calendar calendar, boolean isUserMessage, ArrayList<String> localAttachments){
        MessageDTO dto = new MessageDTO();
        dto.setIsUserMessege(isUserMessage);
        dto.setMessage(message);
        dto.setTime(calendar);
        dto.setLocalAttachments(localAttachments);
        dto.setTimeInMills(DateTimeUtils.calendarToMills(dto.getTime()));
        return dto;

    }

    public boolean isUserMessage() {
        return isUserMessage;
    }

    public void setIsUserMessege(boolean isUserMessage) {
        this.isUserMessage = isUserMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public int getAttachmentCount() {
        return attachmentCount;
    }

    public void setAttachmentCount(int attachmentCount) {
        this.attachmentCount = attachmentCount;
    }

    public List<Types.KayakoAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Types.KayakoAttachment> attachments) {
        this.attachments = attachments;
    }

    public long getTimeInMills() {
        return timeInMills;
    }

    public void setTimeInMills(long timeInMills) {
        this.timeInMills = timeInMills;
    }

    public ArrayList<String> getLocalAttachments() {
        return localAttachments;
    }

    public void setLocalAttachments(ArrayList<String> localAttachments) {
        this.localAttachments = localAttachments;
    }
    /**
     * Returns true only for a non-null, non-empty list; an empty list counts as having no
     * attachments.
     */
    public boolean hasLocalAttachments(){
        return localAttachments!= null && !localAttachments.isEmpty();
    }
}
