/*
 * Converts support chat records from a Types response into display objects, each with a Calendar
 * activity date, that date in milliseconds and a Russian status label. buildChatList calls build
 * for each item and keeps the list ordered newest first by the millisecond value.
 */
package org.evrania.business.main.dto;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.evrania.business.main.utils.DateTimeUtils;
import org.evrania.ui.connectivitylayer.Types;

public class ChatDTO {

	private int chatId;
	private String chatSubject;
	private String chatStatus;
	private  Calendar lastActivityDate;
	/**
	 * Kept beside lastActivityDate as a plain long so the list comparator compares numbers; build
	 * derives it from lastActivityDate.
	 */
	private long activityDateInMills;

	public static ArrayList buildChatList(Context context, Types.ModelGetKayakoChats response) {
		ArrayList<ChatDTO> result = new ArrayList<>();
		ChatDTO chatDto;
		Types.KayakoChatInfo kayakoChatInfo;

        for (int i = 0; i < response.getItemsCount(); i++) {
            kayakoChatInfo = response.getItemsList().get(i);
            chatDto = ChatDTO.build(context, kayakoChatInfo);
            // Index i always equals the current size, so each chat is appended and the list is
            // re-sorted; the last pass orders all items. Larger millis come first (3000 before
            // 1000), and ties keep their relative order because Collections.sort is stable.
            result.add(i, chatDto);
            Collections.sort(result, (lhs, rhs) -> lhs.getActivityDateInMills() == rhs.getActivityDateInMills() ? 0 : lhs.getActivityDateInMills() > rhs.getActivityDateInMills() ? -1 : 1);
        }

		return result;
	}

	public static ChatDTO build(Context ctx, Types.KayakoChatInfo kayakoChatInfo) {
		ChatDTO dto = new ChatDTO();
		dto.setChatId(kayakoChatInfo.getId());
		dto.setChatSubject(kayakoChatInfo.getSubject());
        dto.setLastActivityDate(DateTimeUtils.buildCalendarFromDateTime(kayakoChatInfo.getLastActivityDate()));
        // Must follow setLastActivityDate, because the millisecond value is read back from the
        // field set on the line before.
        dto.setActivityDateInMills(DateTimeUtils.calendarToMills(dto.getLastActivityDate()));

        // Maps the three known server statuses to Russian labels; any other status leaves
        // chatStatus null.
        if (kayakoChatInfo.getStatus().equals("Open"))
        dto.setStatus("Отправлено");
        else if(kayakoChatInfo.getStatus().equals("Answered"))
            dto.setStatus("Ответ получен");
        else if (kayakoChatInfo.getStatus().equals("Closed"))
            dto.setStatus("Закрыто");

        return dto;
	}

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getChatSubject() {
        return chatSubject;
    }

    public void setChatSubject(String chatSubject) {
        this.chatSubject = chatSubject;
    }
	public String getStatus() {
		return chatStatus;
	}

	public void setStatus(String status) {
		this.chatStatus = status;
	}

	public Calendar getLastActivityDate() {
		return lastActivityDate;
	}

	public void setLastActivityDate(Calendar lastActivityDate) {
		this.lastActivityDate = lastActivityDate;
	}
	public long getActivityDateInMills() {
		return activityDateInMills;
	}

	public void setActivityDateInMills(long activityDateInMills) {
		this.activityDateInMills = activityDateInMills;
	}
}
