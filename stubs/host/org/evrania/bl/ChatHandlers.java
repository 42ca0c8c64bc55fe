/*
 * Business-logic stand-in: the signed-in firm's support chats (Kayako tickets) and their posts
 * (see BusinessLogic). Only the firm writes here: a new chat with its first post, further posts
 * and the files attached to a post. Nothing is answered in the support desk's name.
 */
package org.evrania.bl;

import org.evrania.ui.connectivitylayer.Types;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ChatHandlers {

    /** Status of a chat that waits for the support desk. */
    static final String OPEN = "Open";

    private ChatHandlers() {
    }

    static void register(BusinessLogic bl) {
        bl.on(Types.ModelGetKayakoChats.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            if (request.getStartReq() < 0 || request.getCountReq() <= 0) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Неверная страница списка");
            }
            List<Types.KayakoChatInfo> found = new ArrayList<>();
            for (Store.Chat chat : firm.chats) {
                if (Store.matches(request.getTextFilter(), chat.info.getSubject())) {
                    found.add(chat.info.build());
                }
            }
            found.sort(Comparator.comparingLong(
                    (Types.KayakoChatInfo chat) -> chat.getLastActivityDate().getValue()).reversed());
            return request.toBuilder().clearItems()
                    .addAllItems(slice(found, request.getStartReq(), request.getCountReq())).build();
        });

        bl.on(Types.ModelGetKayakoChat.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Store.Chat chat = chat(firm, request.getChatId());
            if (chat == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Обращение не найдено");
            }
            if (request.getStartReq() < 0 || request.getCountReq() < 0) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Неверная страница сообщений");
            }
            // Pages count from the newest post: StartReq 0 is the latest page, and each page comes
            // newest first.
            List<Types.KayakoPost> newestFirst = new ArrayList<>();
            for (int i = chat.posts.size() - 1; i >= 0; i--) {
                newestFirst.add(chat.posts.get(i).build());
            }
            return request.toBuilder().setChatSubject(chat.info.getSubject()).clearItems()
                    .addAllItems(slice(newestFirst, request.getStartReq(), request.getCountReq())).build();
        });

        bl.on(Types.ModelCreateKayakoChat.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.NewKayakoChat asked = request.getChat();
            if (asked.getSubject().trim().isEmpty() || asked.getContent().trim().isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Укажите тему и текст обращения");
            }
            Store.Chat chat = new Store.Chat();
            chat.info = Types.KayakoChatInfo.newBuilder().setId(store.nextId()).setSubject(asked.getSubject().trim());
            firm.chats.add(chat);
            addPost(firm, chat, asked.getContent());
            return request.toBuilder().setChatId(chat.info.getId()).build();
        });

        bl.on(Types.ModelCreateKayakoPost.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Store.Chat chat = chat(firm, request.getPost().getTicketId());
            if (chat == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Обращение не найдено");
            }
            if (request.getPost().getContent().trim().isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Пустое сообщение");
            }
            addPost(firm, chat, request.getPost().getContent());
            // A post's id is its number in the chat, from 1.
            return request.toBuilder().setPostId(chat.posts.size()).build();
        });

        bl.on(Types.ModelCreateKayakoAttachment.class, (request, store) -> {
            Store.Firm firm = store.firm();
            if (firm == null) {
                return BusinessLogic.notSignedIn(request);
            }
            Types.NewKayakoAttachment file = request.getAttachment();
            Store.Chat chat = chat(firm, file.getTicketId());
            if (chat == null) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Обращение не найдено");
            }
            // Without a post id the file goes to the chat's first post, the one it was created with.
            int postId = file.getPostId() == 0 ? 1 : file.getPostId();
            if (postId < 1 || postId > chat.posts.size()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Сообщение не найдено");
            }
            // The app names the file by its path and passes the same path as its URL.
            String path = file.getURL().isEmpty() ? file.getFileName() : file.getURL();
            if (path.isEmpty()) {
                return BusinessLogic.error(request.toBuilder(), BusinessLogic.NOT_FOUND, "Файл не указан");
            }
            chat.posts.get(postId - 1).addAttachments(Types.KayakoAttachment.newBuilder().setURL(path));
            chat.info.setLastActivityDate(Store.date(System.currentTimeMillis()));
            return request;
        });
    }

    /** The firm's post: it reopens the chat for the support desk. */
    private static void addPost(Store.Firm firm, Store.Chat chat, String content) {
        long now = System.currentTimeMillis();
        String author = (firm.requisites.getFirstName() + " " + firm.requisites.getLastName()).trim();
        chat.posts.add(Types.KayakoPost.newBuilder().setIsAnswer(false)
                .setCreatorFullName(author.isEmpty() ? firm.requisites.getShortName() : author)
                .setContent(content).setDate(Store.date(now)));
        chat.info.setStatus(OPEN).setLastActivityDate(Store.date(now));
    }

    static Store.Chat chat(Store.Firm firm, int id) {
        for (Store.Chat chat : firm.chats) {
            if (chat.info.getId() == id) {
                return chat;
            }
        }
        return null;
    }

    private static <T> List<T> slice(List<T> items, int start, int count) {
        return new ArrayList<>(items.subList(Math.min(start, items.size()), Math.min(start + count, items.size())));
    }
}
