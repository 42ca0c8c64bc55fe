/*
 * Shows one support chat: loads its messages, lets the user type a message with camera or gallery
 * pictures, and hands each send to SendAttachmentsService. Requests go out through the
 * Connectivity singleton, and the replies arrive in BaseReceiver listeners registered by type. The
 * chat listener turns each reply into MessageDTO items and rebinds the RecyclerView to
 * listMessagesLocal. onResume picks the startup path: a fresh start asks for firm account info,
 * whose reply requests the first page, while a push or a restore sends init first. onStop
 * serializes the thumbnails, both path lists and the local messages into SharedPreferences under
 * "save" plus the chat id, and onCreate reads that back.
 */
package org.evrania.business.main.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.yandex.metrica.YandexMetrica;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.evrania.business.main.adapters.AttachmentsAdapter;
import org.evrania.business.main.adapters.MessagesListAdapter;
import org.evrania.business.main.dto.ChatDTO;
import org.evrania.business.main.dto.MessageDTO;
import org.evrania.business.main.dto.SaveData;
import org.evrania.business.main.models.data.PreferencesHelper;
import org.evrania.business.main.services.SendAttachmentsService;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.BitmapRotateHelper;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.business.main.utils.Serializer;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class ChatActivity extends BLActivity {


    /**
     * Passed to AttachmentsAdapter, so that removing a thumbnail at a grid position also drops the
     * path at that index; the implementation is the attachments field.
     */
    public interface Attachments {

        void removeFromLocalPath(int position);

    }

    /**
     * Public and static so other classes can read it; true from onResume until onPause.
     */
    public static boolean isOnTop = false;
    /**
     * Set by onRestoreInstanceState and read by onResume to choose the init path. It is reset at
     * the end of onResume and after each accepted picture result.
     */
    public static boolean activityWasRestored = false;
    private AlertDialog chooseImageDialog;

    private RecyclerView recyclerView;
    private MessagesListAdapter messageListAdapter;
    /**
     * The list the adapter shows. New replies either replace it, or have older pages put in front
     * of it.
     */
    private List<MessageDTO> listMessagesLocal;

    /**
     * The list built from the last chat reply; it stays null until the first reply arrives, and
     * "load more" treats null as no reply yet.
     */
    private List<MessageDTO> listMessagesFromBL;
    private EditText textMessage;
    private int chatId;
    private Connectivity.ConnectivityListener connectivityGetChatListener;
    private Connectivity.ConnectivityListener connectivityGetInit;
    private Connectivity.ConnectivityListener connectivityGetChats;
    private Button buttonAddPictureToMessage;

    /**
     * Static, so the camera output target outlives a recreated activity in the same process;
     * onSaveInstanceState also writes it out for a new process.
     */
    private static Uri fileUri;

    /**
     * The page size, used both for the first request and for each "load more" request.
     */
    public static final int NUMBERMESSAGES = 10;
    public static final String ATTACH_ARRAY = "attachArray";
    public static final String CHAT_ID = "chatId";
    public static final String MESSAGE = "message";
    public static final String OPENED_FROM_PUSH = "openedFromPush";
    private Intent intentService;
    private Button sendMessageButton;
    private Connectivity.ConnectivityListener connectivityGetFirmAccount;

    /**
     * Set from the launching intent in onCreate and cleared in onDestroy; the init listener reads
     * it to choose between a firm account request and a plain redraw.
     */
    public static boolean openedFromPush = false;
    /**
     * Each picked picture adds its path to both path lists. addPostToList clears the first into
     * the outgoing message, and the second goes to the service.
     */
    private ArrayList<String> attachmentsPath;
    private ArrayList<String> attachmentsPathForSend;
    /**
     * The grid thumbnails, decoded at about 100 by 100 pixels and rotated from the file's
     * orientation.
     */
    private ArrayList<Bitmap> attachmentsBitmap = new ArrayList<>();
    private AttachmentsAdapter attachmentsAdapter;
    /**
     * Starts at -1 and holds the number of thumbnails in the last send. A longer chat reply
     * replaces the local list only if its first item has this many attachments (or is an answer),
     * and after that the field is set to 0.
     */
    private int countAttachmentSize = -1;
    private GridView gridImageLayout;
    private boolean messageEntered;

    /**
     * Runs before onCreate, so listMessagesLocal is never null and the connectivity singleton is
     * already given this instance as its context.
     */
    public ChatActivity() {
        Connectivity.getConnectivity().setContext(ChatActivity.this);
        listMessagesLocal = new ArrayList<>();
        AddKey(this.getClass().getSimpleName());
    }

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private SaveData outState;

    /**
     * These values are also matched in onActivityResult.
     */
    private final int REQUEST_CODE_CAMERA = 0;
    private final int REQUEST_CODE_PICTURE = 1;
    /**
     * True until the first onResume takes the fresh-start path; onRestoreInstanceState also clears
     * it, so a restored instance never wipes its saved data.
     */
    private boolean firstActivityStart = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Log.d("LOG_CHAT_ACTIVITY", "onCreate");

        // The views must be found first, because fillMessagesList below uses recyclerView.
        initViews();
        // A missing extra gives chat id 0.
        chatId = getIntent().getIntExtra(CHAT_ID, 0);
        openedFromPush = getIntent().getBooleanExtra(OPENED_FROM_PUSH, false);
        attachmentsPath = new ArrayList<>();
        attachmentsPathForSend = new ArrayList<>();
        listMessagesLocal = new ArrayList<>();
        sharedPreferences = getSharedPreferences("evrania", Context.MODE_PRIVATE);
        PreferencesHelper.setChatId(chatId);
        // Restore the state saved for this chat in onStop
        String save = sharedPreferences.getString("save" + chatId, "");
        SaveData saveData = null;
        // With nothing saved, save is empty and deserialization is skipped. A deserialization
        // failure is only printed and leaves saveData null, so the chat starts empty.
        byte[] serialized = Base64.decode(save, Base64.DEFAULT);
        if (!save.isEmpty() && serialized != null) {
            try {
                saveData = (SaveData) Serializer.deserialize(serialized);
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (saveData != null) {
            attachmentsPath = saveData.getAttachmentsPath();
            attachmentsBitmap = getBitmapsFromBytes(saveData.getAttachmentsBitmap());
            attachmentsPathForSend = saveData.getAttachmentsPathForSend();
            listMessagesLocal = saveData.getListMessagesLocal();
            // Restored messages show at once. On a plain fresh start (no push, no restore),
            // onResume clears them again, so they last only on the push and restore paths.
            fillMessagesList();
        }
        // Built once and reused; each send overwrites its extras.
        intentService = new Intent(this, SendAttachmentsService.class);
        // The chats listener is registered before the request goes out, so its reply is caught and
        // passed to ChatDTO.buildChatList.
        addGetKayakoChatsListener();
        requestChats();
        requestChats();
        addGetKayakoChatListener();
        // Runs after the restore, so the grid shows any thumbnails that were brought back.
        setAdapterToGrid();
    }

    private void setAdapterToGrid() {
        attachmentsAdapter = new AttachmentsAdapter(ChatActivity.this, attachmentsBitmap, getLayoutInflater(), attachments);
        attachmentsAdapter.updateList(attachmentsBitmap);
        gridImageLayout = (GridView) findViewById(R.id.grid_image_layout);
        gridImageLayout.setAdapter(attachmentsAdapter);
    }

    /**
     * Decodes each JPEG byte array into a bitmap, keeping the order, so index i still matches the
     * path lists; an empty list gives an empty list.
     */
    private ArrayList<Bitmap> getBitmapsFromBytes(ArrayList<byte[]> listBytes) {
        ArrayList<Bitmap> listBitmaps = new ArrayList<>(listBytes.size());
        for (byte[] byteArr : listBytes) {
            listBitmaps.add(BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length));
        }
        return listBitmaps;
    }

    /**
     * Compresses each thumbnail to JPEG at quality 100 in memory, in list order, which is the form
     * SaveData holds.
     */
    private ArrayList<byte[]> getBytesFromBitmaps(ArrayList<Bitmap> listBitmaps) {
        ArrayList<byte[]> listBytes = new ArrayList<>(listBitmaps.size());
        for (Bitmap bitmap : listBitmaps) {
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, blob);
            listBytes.add(blob.toByteArray());
        }
        return listBytes;
    }

    /**
     * A one-shot listener: the null check stops a second registration, and onComplete removes it
     * and nulls the field so a later call can add it again.
     */
    private void addInitListener() {
        if (connectivityGetInit == null) {
            connectivityGetInit = Connectivity
                    .getConnectivity()
                    .addListenerWithType(
                            Connectivity.ConnectivityListenerType.ListenerForModelInit,
                            new BaseReceiver() {
                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                                @Override
                                protected void onComplete(Object model) {
                                    Types.ModelInit modelInit = (Types.ModelInit) model;
                                    if (ChatActivity.openedFromPush) {
                                        sendFirmAccountInfo();
                                    } else {
                                        fillMessagesList();
                                        dismissLoaderOnDestroyActivityOrSuccessFromServer(ChatActivity.this);
                                    }
                                    Connectivity.getConnectivity().removeListener(connectivityGetInit);
                                    connectivityGetInit = null;
                                }

                                @Override
                                protected void onError(BLException e) {
                                    super.onError(e);
                                    Log.d("LOG_CHAT_ACTIVITY", "onError1" + e.getUIMessage());
                                }
                            });
        }
    }

    /**
     * A one-shot listener whose reply starts the message load: it requests the newest page at
     * offset 0 with NUMBERMESSAGES items, then removes itself.
     */
    private void addFirmAccountInfoListener() {
        if (connectivityGetFirmAccount == null) {
            connectivityGetFirmAccount = Connectivity
                    .getConnectivity()
                    .addListenerWithType(
                            Connectivity.ConnectivityListenerType.ListenerForModelFirmAccountInfo,
                            new BaseReceiver() {
                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                                @Override
                                protected void onComplete(Object model) {
                                    Types.ModelFirmAccountInfo accountInfo = (Types.ModelFirmAccountInfo) model;
                                    sendGetChatMessages(chatId, 0, NUMBERMESSAGES);
                                    Connectivity.getConnectivity()
                                            .removeListener(connectivityGetFirmAccount);
                                    connectivityGetFirmAccount = null;
                                }

                                @Override
                                protected void onError(BLException e) {
                                    super.onError(e);
                                }
                            });
        }
    }

    /**
     * A one-shot listener for the chat list; the reply is handed to fillChatsList and the listener
     * removes itself.
     */
    private void addGetKayakoChatsListener() {
        if (connectivityGetChats == null) {
            connectivityGetChats = Connectivity
                    .getConnectivity()
                    .addListenerWithType(
                            Connectivity.ConnectivityListenerType.ListenerForModelGetKayakoChats,
                            new BaseReceiver() {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelGetKayakoChats modelGetKayakoChats = (Types.ModelGetKayakoChats) model;
                                    fillChatsList(modelGetKayakoChats);
                                    Connectivity.getConnectivity().removeListener(connectivityGetChats);
                                    connectivityGetChats = null;
                                }

                                @Override
                                protected void onError(BLException e) {
                                    super.onError(e);
                                }

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);
                                }

                            });
        }
    }

    private void fillChatsList(Types.ModelGetKayakoChats model) {
        ChatDTO.buildChatList(getApplicationContext(), model);
    }

    /**
     * An IOException is only printed and not retried.
     */
    private void requestChats() {
        try {
            Connectivity.getConnectivity().sendRequestGetKayakoChats("", 0, 20);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends init with the token stored by PreferencesHelper; its reply reaches the listener from
     * addInitListener.
     */
    private void sendInit() {
        try {
            Connectivity.getConnectivity().sendRequestInit("1", PreferencesHelper.getToken(getApplicationContext()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendFirmAccountInfo() {
        try {
            Connectivity.getConnectivity().sendRequestGetModelFirmAccountInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used on the fresh-start path and on the push or restore path; the chat listener and firm
     * account listener are each added only if absent.
     */
    private void addListeners() {
        addViewListeners();
        addGetKayakoChatListener();
        addFirmAccountInfoListener();
    }

    /**
     * Must run after setContentView. The title starts empty, which titleChatIsEmpty relies on to
     * set the chat subject once.
     */
    private void initViews() {
        textMessage = (EditText) findViewById(R.id.text_message);
        sendMessageButton = (Button) findViewById(R.id.send_message_button);
        buttonAddPictureToMessage = (Button) findViewById(R.id.add_picture_button);
        recyclerView = (RecyclerView) findViewById(R.id.messages_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        setTitle("");
    }

    private void addViewListeners() {
        addPictureButtonClickListener();
        addSendMessageButtonClickListener();
        addTextChangeListener();
    }

    private void addPictureButtonClickListener() {
        // chooseImageDialog is built in onResume, so it exists whenever this button can be
        // clicked.
        buttonAddPictureToMessage.setOnClickListener(v -> {
            chooseImageDialog.show();
        });
    }

    private void addSendMessageButtonClickListener() {
        // The order matters: addPostToList reads the text and attachmentsPath first, the text is
        // read again for the service extra, and both fields are reset only after startService.
        // When offline nothing is sent or cleared.
        sendMessageButton.setOnClickListener(view -> {
            if (NetHelper.isOnline()) {
                addPostToList();
                AnalyticsHelper.sendMessageChatEventAtGoogle();
                AnalyticsHelper.sendMessageChatEventAtYandex();
                intentService.putExtra(CHAT_ID, chatId);
                intentService.putExtra(MESSAGE, textMessage.getText().toString());
                intentService.putStringArrayListExtra(ATTACH_ARRAY, attachmentsPathForSend);
                startService(intentService);
                attachmentsPath.clear();
                attachmentsPathForSend.clear();
                ChatsActivity.needUpdateChatList = true;
                resetMessageField();
                resetAttachmentsField();
            } else {
                showToast(this, getString(R.string.connection_error));
            }
        });
    }

    private void addTextChangeListener() {
        // Enables the send button only when the trimmed text is non-empty, so "   " leaves it
        // disabled; afterTextChanged runs last and sets the final state.
        textMessage.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                messageEntered = textMessage.getText().toString().trim().length() > 0;
                setSendButtonEnable(messageEntered);
            }

            @Override
            public void afterTextChanged(Editable s) {
                messageEntered = textMessage.getText().toString().trim().length() > 0;
                setSendButtonEnable(messageEntered);
            }
        });
    }

    private void setSendButtonEnable(boolean buttonEnabled) {
        sendMessageButton.setEnabled(buttonEnabled);
    }

    /**
     * Unlike the other listeners, this one stays registered after a reply, so "load more" pages
     * reach it too. onStop removes it.
     */
    private void addGetKayakoChatListener() {
        if (connectivityGetChatListener == null) {
            connectivityGetChatListener = Connectivity.getConnectivity()
                    .addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelGetKayakoChat,
                            new BaseReceiver() {

                                @Override
                                protected void onComplete(Object model) {
                                    super.onComplete(model);
                                    Types.ModelGetKayakoChat modelGetKayakoChat = (Types.ModelGetKayakoChat) model;
                                    listMessagesFromBL = MessageDTO.buildMessageList(ChatActivity.this, modelGetKayakoChat);
                                    // First reply, or a list emptied by a fresh start: take the
                                    // server list as is.
                                    if (listMessagesLocal.isEmpty()) {
                                        listMessagesLocal = listMessagesFromBL;
                                        fillMessagesList();
                                    } else if (listMessagesFromBL.size() > listMessagesLocal.size()) {
                                        // && binds tighter than ||. For example, after sending two
                                        // pictures countAttachmentSize is 2, so a longer reply is
                                        // taken only if its first item has 2 attachments or is an
                                        // answer. Otherwise the local list stays as it is until a
                                        // later reply.
                                        if (modelGetKayakoChat.getItemsList().get(0).getAttachmentsCount() == countAttachmentSize && listMessagesFromBL.size() >= listMessagesLocal.size() || modelGetKayakoChat.getItemsList().get(0).getIsAnswer()) {
                                            listMessagesLocal = listMessagesFromBL;
                                            fillMessagesList();
                                            countAttachmentSize = 0;
                                        }
                                    } else {
                                        // An older page goes in front of the local list. Inserting
                                        // from the last item to the first at index 0 keeps the
                                        // page's order: [a, b, c] gives c, then b, then a, ending
                                        // as [a, b, c, ...local].
                                        if (listMessagesFromBL.size() > 1) {
                                            for (int i = listMessagesFromBL.size() - 1; i >= 0; i--) {
                                                listMessagesLocal.add(0, listMessagesFromBL.get(i));
                                            }
                                        } else {
                                            listMessagesLocal.addAll(0, listMessagesFromBL);
                                        }
                                        fillMessagesList();
                                        messageListAdapter.update(new ArrayList<>(listMessagesLocal));
                                    }
                                    dismissLoaderOnDestroyActivityOrSuccessFromServer(ChatActivity.this);
                                    // Sets the title only while it is still empty, and only from a
                                    // reply for this chat.
                                    if (titleChatIsEmpty() && chatId == modelGetKayakoChat.getChatId())
                                        setTitle(modelGetKayakoChat.getChatSubject());
                                    // Each message overwrites the stored value, so the last
                                    // message in the list is the one that remains.
                                    for (int i = 0; i < listMessagesLocal.size(); i++) {
                                        PreferencesHelper.setLastMessage(listMessagesLocal.get(i).getMessage());
                                    }
                                }

                                @Override
                                protected void onError(BLException e) {
                                    super.onError(e);
                                    Log.d("LOG_CHAT_ACTIVITY", "onError2" + e.getUIMessage());
                                    Toast.makeText(ChatActivity.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                                    dismissLoaderOnDestroyActivityOrSuccessFromServer(ChatActivity.this);
                                }

                                @Override
                                protected void onStart(Object model) {
                                    super.onStart(model);

                                }

                            });
        }
    }

    /**
     * "Load more" needs at least a full page on screen and a last reply, if any came, that was not
     * empty. The offset is the local count: with 10 messages shown, it asks for items 10 to 19.
     */
    private MessagesListAdapter.CallbackChatMessages callbackChatMessages = new MessagesListAdapter.CallbackChatMessages() {
        @Override
        public void callbackClick() {
            if (listMessagesLocal.size() >= NUMBERMESSAGES && (listMessagesFromBL == null || listMessagesFromBL.size() > 0)) {
                addGetKayakoChatListener();
                sendGetChatMessages(chatId, listMessagesLocal.size(), NUMBERMESSAGES);
            }
        }
    };

    /**
     * Builds a new adapter over the same list object (not a copy) and scrolls to the newest item
     * at the end.
     */
    private void fillMessagesList() {
        messageListAdapter = new MessagesListAdapter(listMessagesLocal, ChatActivity.this, callbackChatMessages);
        recyclerView.setAdapter(messageListAdapter);
        recyclerView.scrollToPosition(listMessagesLocal.size() - 1);
    }

    private void sendGetChatMessages(int chatId, int offset, int count) {
        try {
            // The chat reply comes back to the listener from addGetKayakoChatListener, which must
            // already be registered.
            Connectivity.getConnectivity().sendRequestGetKayakoChat(chatId, 0, offset, count);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addPostToList() {
        // The message gets its own copy of the paths, so the clear that follows does not empty the
        // message's attachment list.
        addNewMessageItem(MessageDTO.build(textMessage.getText().toString(), Calendar.getInstance(), true, new ArrayList<>(attachmentsPath)));
        attachmentsPath.clear();
    }

    private void addNewMessageItem(MessageDTO messageDTO) {
        // The adapter exists only after fillMessagesList. Without it the message is not shown, but
        // the send listener still starts the service.
        if (messageListAdapter != null) {
            listMessagesLocal.add(messageDTO);
            recyclerView.scrollToPosition(listMessagesLocal.size() - 1);
            messageListAdapter.notifyItemInserted(messageListAdapter.getItemCount() - 1);
        } else {
            showToast(this, "Не удалось загрузить чат.Перезайдите");
        }
    }

    private void resetAttachmentsField() {
        // The thumbnail count is stored before the clear, for the attachment match in the chat
        // reply. When there are no thumbnails, nothing changes.
        if (!attachmentsBitmap.isEmpty()) {
            countAttachmentSize = attachmentsBitmap.size();
            gridImageLayout.setVisibility(View.GONE);
            attachmentsBitmap.clear();
            attachmentsAdapter.updateList(attachmentsBitmap);
        }

    }

    private void resetMessageField() {
        textMessage.setText("");
    }

    /**
     * The permission states are read when the dialog is built, on each onResume, not when a button
     * is pressed. Below SDK 16 the gallery button does nothing and the camera button launches
     * directly.
     */
    private void creteDialogChoisePicture() {
        int permissionCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int permissionStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выберите изображение");
        builder.setPositiveButton("Камера", (dialog, which) -> {
            if (Build.VERSION.SDK_INT >= 16) {
                // The camera checks CAMERA and the gallery storage, but both ask for camera and
                // storage together.
                if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_CAMERA);

                } else {
                    startActivityForResult(takePicture(), REQUEST_CODE_CAMERA);
                }

            } else {
                startActivityForResult(takePicture(), REQUEST_CODE_CAMERA);
            }

        });
        builder.setNegativeButton("Галерея", (dialog, which) -> {
            if (Build.VERSION.SDK_INT >= 16) {
                if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PICTURE);

                } else {
                    startActivityForResult(pickPicture(), REQUEST_CODE_PICTURE);
                }

            }
        });
        chooseImageDialog = builder.create();
    }

    private Intent takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target is stored in the static fileUri before launch, so onActivityResult can find
        // the file; it is null when the folder cannot be made.
        fileUri = getOutputMediaFileUri(); // создать файл для сохранения изображения

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // установить имя
        return takePictureIntent;
    }


    private Intent pickPicture() {
        // The chosen image comes back as a content URI in the result intent's data.
        return new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera starts only when both requested permissions come back granted, in request
        // order; the gallery needs only the second, storage. Any other denial does nothing.
        if (Arrays.equals(grantResults, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED})
                || requestCode == REQUEST_CODE_PICTURE && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CODE_CAMERA) {
                startActivityForResult(takePicture(), REQUEST_CODE_CAMERA);
            } else if (requestCode == REQUEST_CODE_PICTURE) {
                startActivityForResult(pickPicture(), REQUEST_CODE_PICTURE);

            }
        }
    }

    /**
     * Returns null when no file could be prepared, instead of failing.
     */
    private static Uri getOutputMediaFileUri() {
        File mediaFile = getOutputMediaFile();
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    private static File getOutputMediaFile() {
        // A public Pictures subfolder; the file name is IMG_ plus a yyyyMMdd_HHmmss timestamp and
        // .jpg, and the file itself is written by the camera app.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }

    /**
     * The grid adapter gives the position of the removed thumbnail; the path lists change only
     * when both are non-empty.
     */
    Attachments attachments = new Attachments() {
        @Override
        public void removeFromLocalPath(int position) {
            if (!attachmentsPathForSend.isEmpty() & !attachmentsPath.isEmpty()) {
                attachmentsPath.remove(position);
                attachmentsPathForSend.remove(position);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Runs before onResume and sets the view listeners again.
        addViewListeners();
        Bitmap thumbnail;
        // A cancel keeps the grid visible when thumbnails already
        // exist.
        if (resultCode == RESULT_CANCELED && !attachmentsBitmap.isEmpty()) {
            gridImageLayout.setVisibility(View.VISIBLE);
        }
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                // Without a camera target (no picture folder) there is no file to attach.
                if (resultCode == RESULT_OK && fileUri != null) {
                    gridImageLayout.setVisibility(View.VISIBLE);
                    String path = fileUri.getPath();
                    attachmentsPath.add(path);
                    attachmentsPathForSend.add(path);
                    // The thumbnail is decoded downsampled to about 100 by 100, then rotated from
                    // the file's orientation. If rotation throws, the exception is printed and no
                    // thumbnail is added for this pick.
                    thumbnail = ImageUtils.decodeSampledBitmapFromFile(path, 100, 100);
                    try {
                        attachmentsBitmap.add(BitmapRotateHelper.modifyOrientation(thumbnail, path));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    attachmentsAdapter.updateList(attachmentsBitmap);
                    // Clearing the flag makes the next onResume take the plain path rather than
                    // send init again, even when the process was recreated while the picker was
                    // open.
                    activityWasRestored = false;
                }
                break;
            case REQUEST_CODE_PICTURE:
                if (resultCode == RESULT_OK) {
                    gridImageLayout.setVisibility(View.VISIBLE);
                    Uri selectedImage = imageReturnedIntent.getData();
                    // ImageUtils turns the content URI into a file path, which both path lists and
                    // the thumbnail decoder use.
                    String path = ImageUtils.FileOp.getPath(ChatActivity.this, selectedImage);
                    thumbnail = ImageUtils.decodeSampledBitmapFromFile(path, 100, 100);
                    try {
                        attachmentsBitmap.add(BitmapRotateHelper.modifyOrientation(thumbnail, path));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    attachmentsAdapter.updateList(attachmentsBitmap);
                    gridImageLayout.invalidateViews();
                    attachmentsPath.add(path);
                    attachmentsPathForSend.add(path);
                    activityWasRestored = false;
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The snapshot is rebuilt on every stop from the current lists, so the stored entry for
        // this chat reflects the screen at its last stop.
        outState = new SaveData();
        outState.setAttachmentsBitmap(getBytesFromBitmaps(attachmentsBitmap));
        outState.setAttachmentsPath(attachmentsPath);
        outState.setAttachmentsPathForSend(attachmentsPathForSend);
        outState.setListMessagesLocal((ArrayList<MessageDTO>) listMessagesLocal);
        dismissLoaderOnDestroyActivityOrSuccessFromServer(this);
        // Removed here. It is registered again on every resume and by "load more".
        Connectivity.getConnectivity().removeListener(connectivityGetChatListener);
        connectivityGetChatListener = null;
        // If serialization fails, nothing is written and commit keeps the earlier entry for this
        // chat; commit writes at once.
        editor = sharedPreferences.edit();
        try {
            String save = Base64.encodeToString(Serializer.serialize(outState), Base64.DEFAULT);
            editor.putString("save" + chatId, save);
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Only hides the keyboard when some view has focus.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the next opening not from a push takes the normal startup path.
        openedFromPush = false;
        stopService(intentService);
        // Listeners still waiting for a reply are released with the screen.
        Connectivity.getConnectivity().removeListener(connectivityGetChats);
        Connectivity.getConnectivity().removeListener(connectivityGetInit);
        Connectivity.getConnectivity().removeListener(connectivityGetFirmAccount);
        try {
            Connectivity.getConnectivity().sendRequestGetKayakoChat(chatId, -1, 0, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // YandexMetrica is told of the resume, and the picture dialog is rebuilt to capture the
        // current permission states.
        isOnTop = true;
        YandexMetrica.onResumeActivity(getParent());
        creteDialogChoisePicture();
        // The loader stays until a listener reply or the plain-resume path dismisses it.
        showBeforeDestroyActivityProgressDialog(this);
        textMessage.clearFocus();
        // Three paths. A fresh start clears the data and asks for firm account info. A later plain
        // resume only re-adds the chat listener. A push or a restore sends init, and the init
        // reply leads to a firm account request or a redraw.
        if ((!openedFromPush)&& (!activityWasRestored)) {
            if (firstActivityStart) {
                Log.d("LOG_CHAT_ACTIVITY", "onResume firstActivityStart - " + firstActivityStart);
                editor = sharedPreferences.edit();
                // Clears every key in the evrania preferences file, which includes the saved state
                // of all chats, not only this one.
                editor.clear();
                editor.commit();
                attachmentsBitmap.clear();
                attachmentsPath.clear();
                attachmentsPathForSend.clear();
                listMessagesLocal.clear();
                addListeners();
                sendFirmAccountInfo();
                firstActivityStart = false;

            } else {
                Log.d("LOG_CHAT_ACTIVITY", "onResume not from push, not first start");
                addGetKayakoChatListener();
                dismissLoaderOnDestroyActivityOrSuccessFromServer(this);
            }
        } else {
            Log.d("LOG_CHAT_ACTIVITY", "onResume from push - " + openedFromPush + " restored - " + activityWasRestored);
            addListeners();
            addInitListener();
            sendInit();
        }
        // Reset here so that only the first resume after a restore takes the init path.
        activityWasRestored = false;
        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(getParent());
        isOnTop = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Writes out the camera target so it survives a new process.
        state.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("LOG_CHAT_ACTIVITY", "onRestoreInstanceState");
        // A new process starts with no camera target; the one saved with the state is taken.
        if (fileUri == null) {
            fileUri = savedInstanceState.getParcelable("fileUri");
        }
        activityWasRestored = true;
        // A restored instance must not take the fresh-start path, which would wipe its data.
        firstActivityStart = false;
        // Restored text enables the send button right away.
        if (textMessage.getText().length() > 0) {
            setSendButtonEnable(true);
        }
    }

    private boolean titleChatIsEmpty() {
        // True until a chat reply sets the subject, since initViews starts with an empty title.
        return getTitle().toString().equals("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through the same route as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens the chats list and does not call super, so this activity is not finished here.
        Intent intent = new Intent(this, ChatsActivity.class);
        startActivity(intent);
    }

    /**
     * Gives access to the thumbnail grid view; it is null until setAdapterToGrid has run in
     * onCreate.
     */
    public GridView getGridImageLayout() {
        return gridImageLayout;
    }
}
