/*
 * Drives the support chats screens end to end: the chats list with its paging, refresh and search,
 * one chat with its older pages, sending messages, and attaching photos from the camera or the
 * gallery. phoneApps registers the test's Camera, Gallery and PermissionPrompt activities with the
 * package manager, so the app's capture, pick and permission intents resolve to them. Their static
 * fields denied and picked are state shared between the tests and these activities. The @Before
 * resets denied; picked is not reset there, so tests that open the gallery set it first. Chat data
 * lives in ChatsInStore, which tests read to check what was sent and write with deskAnswers to
 * bring in answers.
 */
package org.evrania.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.evrania.bl.ChatsInStore;
import org.evrania.business.main.ui.ChatActivity;
import org.evrania.business.main.ui.ChatsActivity;
import org.evrania.business.main.ui.CreateNewChatActivity;
import org.evrania.business.main.services.SendAttachmentsService;
import org.evrania.business.main.ui.R;
import org.evrania.host.AndroidHost;
import org.evrania.ui.connectivitylayer.Types;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * The subject of the newest chat, first in the list.
     */
    private static final String NEWEST = "Не загружается выписка из банка";
    /**
     * A chat with a single post, its opening message.
     */
    private static final String NO_VAT = "Как выставить счёт без НДС";

    /** The phone has a camera app, a gallery and the system's permission prompt. */
    @Before
    public void phoneApps() {
        // A denial set by one test must not carry over into the next.
        PermissionPrompt.denied = null;
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        // With a data scheme on the filter, only pick intents whose data has the content scheme
        // resolve to Gallery.
        pick.addDataScheme("content");
        install(RuntimeEnvironment.getApplication().getPackageName(), Camera.class,
                new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        install(RuntimeEnvironment.getApplication().getPackageName(), Gallery.class, pick);
        // Permission requests resolve to PermissionPrompt, registered under a package of its own.
        install("org.robolectric.permissioncontroller", PermissionPrompt.class,
                new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
    }

    private static void install(String pkg, Class<? extends Activity> type, IntentFilter filter) {
        ComponentName component = new ComponentName(pkg, type.getName());
        // An implicit intent started as an activity matches only filters that carry the default
        // category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void chatsListPagesRefreshesAndSearches() {
        AndroidHost host = Ui.signIn();
        Ui.menu(host, R.id.chat_button);

        assertEquals(ChatsActivity.class, host.front().getClass());
        // The first page holds 20 chats, the newest first.
        assertEquals(20, Ui.rows(host, R.id.chats_list));
        assertEquals(NEWEST, subject(host, 0));
        // Reaching row 19, the last of the first page, brings the next page; 22 rows in all.
        subject(host, 19);
        assertEquals(22, Ui.rows(host, R.id.chats_list));
        assertEquals("Ошибка при регистрации", subject(host, 21));

        // Update reloads from the first page, so the list is back to 20 rows.
        Ui.menu(host, R.id.action_update);
        assertEquals(20, Ui.rows(host, R.id.chats_list));

        Ui.menu(host, R.id.action_search);
        Ui.type(host, R.id.action_bar_search_field, "банк");
        // The search matches subjects: two chats for one word, none for another, which shows the
        // no-results view.
        assertEquals(2, Ui.rows(host, R.id.chats_list));
        assertEquals("Как подключить интеграцию с банком", subject(host, 1));
        Ui.type(host, R.id.action_bar_search_field, "Аренда");
        assertEquals(View.VISIBLE, Ui.view(host, R.id.no_results).getVisibility());
        Ui.type(host, R.id.action_bar_search_field, "ндс");
        assertEquals(2, Ui.rows(host, R.id.chats_list));

        Ui.menu(host, android.R.id.home); // Up closes the search and shows all chats again
        assertEquals(View.GONE, Ui.view(host, R.id.list_fogging).getVisibility());
        assertEquals(20, Ui.rows(host, R.id.chats_list));
    }

    @Test
    public void emptyListThenAFirstChatWithoutPhotos() {
        AndroidHost host = Ui.signIn();
        // Clearing the store before opening the list gives the empty view.
        ChatsInStore.clear();
        Ui.menu(host, R.id.chat_button);
        assertEquals(View.VISIBLE, Ui.view(host, R.id.chat_list_empty).getVisibility());

        Ui.click(host, R.id.create_new_chat_button);
        Ui.type(host, R.id.chat_theme_new_chat, "Нужен акт сверки");
        Ui.type(host, R.id.text_message_new_chat, "Пришлите, пожалуйста, акт сверки за год.");
        Ui.click(host, R.id.button_create_chat);

        assertEquals(ChatActivity.class, host.front().getClass());
        assertEquals("Нужен акт сверки", host.front().getTitle().toString());
        assertTrue(host.texts().contains("Пришлите, пожалуйста, акт сверки за год."));
        int chatId = ChatsInStore.idOf("Нужен акт сверки");
        // A new chat is stored open with its first message as its one post.
        assertEquals("Open", ChatsInStore.info(chatId).getStatus());
        assertEquals(1, ChatsInStore.posts(chatId).size());
    }

    @Test
    public void openAChatReadsItsMessagesOlderPagesAndKeepsThemOverAStop() {
        AndroidHost host = Ui.signIn();
        Ui.menu(host, R.id.chat_button);
        // The first row is the newest chat; settling lets its messages load.
        Ui.row(host, R.id.chats_list, 0).performClick();
        host.settle();

        assertEquals(ChatActivity.class, host.front().getClass());
        assertEquals(NEWEST, host.front().getTitle().toString());
        // A chat shows its last 10 messages; scrolling to the top loads older ones, 12 in all.
        assertEquals(10, Ui.rows(host, R.id.messages_list));
        assertTrue(host.texts().contains("Отлично! Обращайтесь, если что-то ещё понадобится."));
        Ui.scroll(host, R.id.messages_list, 0);
        assertEquals(12, Ui.rows(host, R.id.messages_list));

        Ui.type(host, R.id.text_message, "Черновик");
        // A null pick makes the gallery return cancelled, so no photo is added.
        Gallery.picked = null;
        pickPhoto(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ChatActivity.class, host.front().getClass());
        // Coming back from the gallery keeps the messages loaded and the draft typed.
        assertEquals(12, Ui.rows(host, R.id.messages_list));
        assertEquals("Черновик", Ui.<TextView>view(host, R.id.text_message).getText().toString());
    }

    @Test
    public void anOlderPageOfOneMessageGoesInFront() throws InterruptedException {
        AndroidHost host = Ui.signIn();
        int chatId = ChatsInStore.idOf(NO_VAT);
        for (int i = 1; i <= 10; i++) {
            // Ten answers make this chat the newest and fill its first page.
            ChatsInStore.deskAnswers(chatId, "Ответ " + i);
            Thread.sleep(2); // each answer a millisecond of its own, so the time order is theirs
        }
        Ui.menu(host, R.id.chat_button);
        assertEquals(NO_VAT, subject(host, 0));
        Ui.row(host, R.id.chats_list, 0).performClick();
        host.settle();
        assertEquals(10, Ui.rows(host, R.id.messages_list));
        Ui.scroll(host, R.id.messages_list, 0);

        // The older page holds just the opening post: it goes in at the top, pushing the newest
        // answer down to row 10.
        assertEquals(11, Ui.rows(host, R.id.messages_list));
        assertEquals("Ответ 10", ((TextView) Ui.row(host, R.id.messages_list, 10)
                .findViewById(R.id.message_text_in_chat)).getText().toString());
    }

    @Test
    public void sendAMessage() {
        AndroidHost host = openChat(NO_VAT);
        int chatId = ChatsInStore.idOf(NO_VAT);
        Ui.type(host, R.id.text_message, "Счёт нужен сегодня");
        Ui.click(host, R.id.send_message_button);

        assertTrue(host.texts().contains("Счёт нужен сегодня"));
        assertEquals("", Ui.<TextView>view(host, R.id.text_message).getText().toString());
        List<Types.KayakoPost> posts = ChatsInStore.posts(chatId);
        // The sent post follows the opening one, is not an answer and starts no attachment
        // service.
        assertEquals(2, posts.size());
        assertEquals("Счёт нужен сегодня", posts.get(1).getContent());
        assertFalse(posts.get(1).getIsAnswer());
        assertFalse(host.services().contains(SendAttachmentsService.class));
    }

    @Test
    public void attachPhotosFromCameraAndGalleryRemoveOneAndTakeAnAnswer() throws IOException {
        AndroidHost host = openChat(NO_VAT);
        int chatId = ChatsInStore.idOf(NO_VAT);
        // Positive picks the camera, negative the gallery: two photos in the grid.
        pickPhoto(host, DialogInterface.BUTTON_POSITIVE);
        Gallery.picked = Gallery.put(photoFile("gallery.jpg"));
        pickPhoto(host, DialogInterface.BUTTON_NEGATIVE);
        GridView grid = Ui.view(host, R.id.grid_image_layout);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        // Deleting the first attached photo leaves one.
        grid.getChildAt(0).findViewById(R.id.delete_image_from_attach).performClick();
        host.settle();
        assertEquals(1, grid.getAdapter().getCount());

        // The camera and the gallery stopped the chat; answers still reach it.
        ChatsInStore.deskAnswers(chatId, "Выберите ставку «Без НДС» в позиции счёта.");
        host.settle();
        assertTrue(host.texts().contains("Выберите ставку «Без НДС» в позиции счёта."));

        Ui.type(host, R.id.text_message, "Вот скриншот");
        Ui.click(host, R.id.send_message_button);
        // Sending clears the grid and hides it.
        assertEquals(View.GONE, grid.getVisibility());
        // Post 2 follows the opening post and the desk's answer; its one attachment is a file on
        // disk.
        Types.KayakoPost sent = ChatsInStore.posts(chatId).get(2);
        assertEquals("Вот скриншот", sent.getContent());
        assertEquals(1, sent.getAttachmentsCount());
        assertTrue(new File(sent.getAttachments(0).getURL()).isFile());
        assertFalse(sent.getAttachments(0).getURL().contains("MyCameraApp"));
    }

    @Test
    public void attachAGalleryPhotoWhileTheCameraIsDenied() throws IOException {
        AndroidHost host = openChat(NO_VAT);
        // With the camera denied, the gallery still attaches its photo.
        PermissionPrompt.denied = Manifest.permission.CAMERA;
        Gallery.picked = Gallery.put(photoFile("gallery.jpg"));
        pickPhoto(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Ui.<GridView>view(host, R.id.grid_image_layout).getAdapter().getCount());
    }

    @Test
    public void createAChatWithAPhoto() {
        AndroidHost host = Ui.signIn();
        Ui.menu(host, R.id.chat_button);
        Ui.click(host, R.id.create_new_chat_button);
        assertEquals(CreateNewChatActivity.class, host.front().getClass());
        Ui.type(host, R.id.chat_theme_new_chat, "Ошибка в счёте");
        Ui.type(host, R.id.text_message_new_chat, "Сумма прописью не совпадает, фото прилагаю.");
        Ui.menu(host, R.id.action_photo);
        // The positive button takes a photo with the camera for the new chat.
        Ui.dialogButton(host, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Ui.<GridView>view(host, R.id.grid_image_layout_new_chat).getAdapter().getCount());
        Ui.click(host, R.id.button_create_chat);

        assertEquals(ChatActivity.class, host.front().getClass());
        assertEquals("Ошибка в счёте", host.front().getTitle().toString());
        List<Types.KayakoPost> posts = ChatsInStore.posts(ChatsInStore.idOf("Ошибка в счёте"));
        assertEquals("Сумма прописью не совпадает, фото прилагаю.", posts.get(0).getContent());
        assertEquals(1, posts.get(0).getAttachmentsCount());
        assertTrue(new File(posts.get(0).getAttachments(0).getURL()).isFile());
    }

    @Test
    public void createAChatWithAGalleryPhotoWhileTheCameraIsDenied() throws IOException {
        AndroidHost host = Ui.signIn();
        Ui.menu(host, R.id.chat_button);
        Ui.click(host, R.id.create_new_chat_button);
        Ui.type(host, R.id.chat_theme_new_chat, "Ошибка в счёте");
        Ui.type(host, R.id.text_message_new_chat, "Скриншот из галереи.");
        Ui.menu(host, R.id.action_photo);
        PermissionPrompt.denied = Manifest.permission.CAMERA;
        Gallery.picked = Gallery.put(photoFile("gallery.jpg"));
        Ui.dialogButton(host, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Ui.<GridView>view(host, R.id.grid_image_layout_new_chat).getAdapter().getCount());
    }

    @Test
    public void sendStaysDisabledForBlankText() {
        AndroidHost host = openChat(NO_VAT);
        Ui.type(host, R.id.text_message, "Вопрос");
        // Send is enabled for text and disabled when the text is only spaces.
        assertTrue(Ui.view(host, R.id.send_message_button).isEnabled());
        Ui.type(host, R.id.text_message, "   ");
        assertFalse(Ui.view(host, R.id.send_message_button).isEnabled());
    }

    @Test
    public void sendingOfflineShowsTheConnectionMessage() {
        AndroidHost host = openChat(NO_VAT);
        Ui.type(host, R.id.text_message, "Вопрос");
        ConnectivityManager manager = (ConnectivityManager) host.front().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected network makes sending show the connection error, keep the text and store
        // no post.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Ui.click(host, R.id.send_message_button);

        assertEquals(host.front().getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Вопрос", Ui.<TextView>view(host, R.id.text_message).getText().toString());
        assertEquals(1, ChatsInStore.posts(ChatsInStore.idOf(NO_VAT)).size());
    }

    /** Signs in and opens the chat with this subject from the chats list. */
    private static AndroidHost openChat(String subject) {
        AndroidHost host = Ui.signIn();
        Ui.menu(host, R.id.chat_button);
        // The loop ends only on a match, so the subject must be among the chats.
        for (int i = 0; ; i++) {
            View row = Ui.row(host, R.id.chats_list, i);
            if (subject.equals(((TextView) row.findViewById(R.id.chat_theme)).getText().toString())) {
                row.performClick();
                host.settle();
                return host;
            }
        }
    }

    private static String subject(AndroidHost host, int row) {
        return ((TextView) Ui.row(host, R.id.chats_list, row).findViewById(R.id.chat_theme)).getText().toString();
    }

    /** Opens the chat's picture dialog and picks the camera (positive) or the gallery (negative). */
    private static void pickPhoto(AndroidHost host, int which) {
        Ui.click(host, R.id.add_picture_button);
        Ui.dialogButton(host, which);
    }

    private static File photoFile(String name) throws IOException {
        // Photos go into the app's external files dir, so the app can read them.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        writePhoto(file);
        return file;
    }

    private static void writePhoto(File file) throws IOException {
        // The external dir may not exist yet, so it is made first.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90.
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap photo() {
        // A 640 × 480 picture of one solid colour.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        return bitmap;
    }

    /** The system's permission prompt: the user allows what the app asks for, but the denied one. */
    public static class PermissionPrompt extends Activity {
        static String denied;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String[] asked = getIntent().getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // A new int array is all zeros, and zero is PERMISSION_GRANTED.
            int[] granted = new int[asked.length]; // PERMISSION_GRANTED, but the denied one
            for (int i = 0; i < asked.length; i++) {
                if (asked[i].equals(denied)) {
                    granted[i] = PackageManager.PERMISSION_DENIED;
                } else {
                    // Granting through the shadow makes later permission checks by the app see the
                    // permission.
                    shadowOf(getApplication()).grantPermissions(asked[i]);
                }
            }
            // Names and results go back in the same order, as the app's permission callback reads
            // them.
            setResult(RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
            finish();
        }
    }

    /**
     * The phone's camera app: it writes the photo where the app asks (EXTRA_OUTPUT) or, asked for
     * nothing, hands back a small bitmap in "data".
     */
    public static class Camera extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A Uri in EXTRA_OUTPUT is the place the app wants the full photo written.
            Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Intent result = new Intent();
            try {
                if (output != null) {
                    // The Uri's path is used as a file path, so the output Uri is expected to
                    // point at a file.
                    writePhoto(new File(output.getPath()));
                } else {
                    // With no output asked for, a 160 × 120 thumbnail goes back in the result.
                    result.putExtra("data", Bitmap.createScaledBitmap(photo(), 160, 120, false));
                }
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                // onCreate cannot throw a checked exception, so the write failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            finish();
        }
    }

    /** The phone's gallery: hands back the content Uri of the picked image, or nothing when cancelled. */
    public static class Gallery extends Activity {
        static Uri picked;

        static Uri put(File file) {
            // The Uri is named after the hash of the file name, so two files with the same name
            // get the same Uri.
            Uri uri = Uri.parse("content://media/external/images/media/" + file.getName().hashCode());
            // Each open of the Uri through the content resolver gets a fresh stream over the file.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With nothing picked no result is set, so the caller sees RESULT_CANCELED with no
            // data.
            if (picked != null) {
                setResult(RESULT_OK, new Intent().setData(picked));
            }
            finish();
        }
    }
}
