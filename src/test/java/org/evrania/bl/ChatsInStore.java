package org.evrania.bl;

import android.content.Intent;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.List;

/** The signed-in firm's support chats in the BL stand-in's store, for tests' setup and assertions. */
public final class ChatsInStore {

    private ChatsInStore() {
    }

    /** The chat's head (subject, status), or null. */
    public static Types.KayakoChatInfo info(int chatId) {
        Store.Chat chat = ChatHandlers.chat(BusinessLogic.get().store().firm(), chatId);
        return chat == null ? null : chat.info.build();
    }

    /** The chat's posts, oldest first. */
    public static List<Types.KayakoPost> posts(int chatId) {
        List<Types.KayakoPost> posts = new ArrayList<>();
        for (Types.KayakoPost.Builder post : ChatHandlers.chat(BusinessLogic.get().store().firm(), chatId).posts) {
            posts.add(post.build());
        }
        return posts;
    }

    /** The id of the chat with this subject, or 0. */
    public static int idOf(String subject) {
        for (Store.Chat chat : BusinessLogic.get().store().firm().chats) {
            if (chat.info.getSubject().equals(subject)) {
                return chat.info.getId();
            }
        }
        return 0;
    }

    /** The firm has never written to the support desk. */
    public static void clear() {
        BusinessLogic.get().store().firm().chats.clear();
    }

    /**
     * The support desk answers in the chat (on the desk's side, outside the app), and the BL, which
     * watches the chat that is open, hands the app the chat's latest page.
     */
    public static void deskAnswers(int chatId, String text) {
        Store.Chat chat = ChatHandlers.chat(BusinessLogic.get().store().firm(), chatId);
        long now = System.currentTimeMillis();
        chat.posts.add(Types.KayakoPost.newBuilder().setIsAnswer(true).setCreatorFullName("Анна Смирнова")
                .setContent(text).setDate(Store.date(now)));
        chat.info.setStatus("Answered").setLastActivityDate(Store.date(now));
        Types.ModelGetKayakoChat poll = Types.ModelGetKayakoChat.newBuilder()
                .setChatId(chatId).setStartReq(0).setCountReq(10).build();
        BusinessLogic.get().receive(new Intent(BusinessLogic.REQUEST + "ModelGetKayakoChat")
                .putExtra("data", poll.toByteArray()));
    }
}
