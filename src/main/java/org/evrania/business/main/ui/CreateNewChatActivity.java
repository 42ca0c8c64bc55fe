/*
 * Builds the screen where the user writes a subject and a first message, optionally attaches
 * pictures from the camera or gallery, and creates a support chat. Tapping the submit button sends
 * a create-chat request through the shared Connectivity singleton, and the result arrives
 * asynchronously in a BaseReceiver listener. On success the returned chatId is stored, and then
 * either ChatActivity opens straight away or one attachment upload per collected file path is sent
 * first. The attachment listener counts completions and opens ChatActivity after the last one.
 * Both listeners must be registered before any request is sent, which onCreate does, and
 * sendCreateChat registers the chat listener again if an earlier success removed it.
 */
package org.evrania.business.main.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.adapters.AttachmentsAdapter;
import org.evrania.business.main.ui.masked_edit.SimpleTextWatcher;
import org.evrania.business.main.utils.AnalyticsHelper;
import org.evrania.business.main.utils.BitmapRotateHelper;
import org.evrania.business.main.utils.ImageUtils;
import org.evrania.business.main.utils.NetHelper;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class CreateNewChatActivity extends BLActivity {

    /**
     * These codes serve both as permission request codes and as activity result codes; as final
     * fields with constant initializers they can be used as switch case labels.
     */
    private final int REQUEST_CAMERA = 0, REQUEST_GALLERY = 1;
    private Button createChatSubmit;
    private GridView gridImageLayout;
    private EditText subjectNewChat, messageNewChat;
    private boolean subjectEntered, messageEntered;
    private AlertDialog dialog;
    /**
     * Preview bitmaps shown in the grid, in the same order as attachmentsPath because each pick
     * handler appends to both lists.
     */
    private ArrayList<Bitmap> attachmentsBitmap = new ArrayList<>();
    private AttachmentsAdapter attachmentsAdapter;
    //kayako
    private Connectivity.ConnectivityListener connectivityListenerCreateChat,
            connectivityListenerCreateAttachment;
    /**
     * File paths of the chosen pictures, uploaded only after the server has returned a chatId; its
     * size also tells the attachment listener when the last upload has completed.
     */
    private ArrayList<String> attachmentsPath;
    /**
     * Set from the create-chat response, then used for each attachment request and passed to
     * ChatActivity as the "chatId" extra.
     */
    private int chatId;
    /**
     * Number of attachment uploads that have completed, compared against attachmentsPath size; it
     * is set to zero in onCreate and nowhere else.
     */
    private int requestCount;

    /**
     * Registers this activity with the Connectivity singleton and adds its class name as a key
     * before onCreate runs, so listeners added later belong to this instance.
     */
    public CreateNewChatActivity() {
        Connectivity.getConnectivity().setContext(this);
        this.AddKey(getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_new_chat);
        attachmentsPath = new ArrayList<>();
        requestCount = 0;
        initViews();
        addFieldsTextListener();
        addButtonCreateClickListener();
        creteDialogChoisePicture();
        createKayakoChatListener();
        createKayakoAttachmentListener();
    }

    /**
     * The null check keeps a second receiver from being registered while one is still active.
     */
    private void createKayakoChatListener() {
        if (connectivityListenerCreateChat == null) {
            connectivityListenerCreateChat = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelCreateKayakoChat, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelCreateKayakoChat modelCreateKayakoChat = (Types.ModelCreateKayakoChat) model;
                    chatId = modelCreateKayakoChat.getChatId();
                    // The listener is removed after the first success and its field is nulled, so
                    // the next call to createKayakoChatListener registers a fresh one.
                    Connectivity.getConnectivity().removeListener(connectivityListenerCreateChat);
                    connectivityListenerCreateChat = null;

                    AnalyticsHelper.sendMessageChatEventAtGoogle();
                    AnalyticsHelper.sendMessageChatEventAtYandex();

                    dismissLoaderOnDestroyActivityOrSuccessFromServer(CreateNewChatActivity.this);

                    startChatScreen();
                }

                @Override
                protected void onError(BLException exception) {
                    // On failure the inputs and submit button are unlocked so the user can edit
                    // and resend; the listener stays registered for that retry.
                    super.onError(exception);
                    enableEditTextFields(true);
                    createChatSubmit.setEnabled(true);
                    dismissLoaderOnDestroyActivityOrSuccessFromServer(CreateNewChatActivity.this);
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });
        }
    }

    /**
     * The submit button stays disabled here. With no attachments the chat screen opens at once;
     * otherwise navigation waits until the attachment listener has seen every upload finish.
     */
    private void startChatScreen() {
        createChatSubmit.setEnabled(false);
        if (!attachmentsPath.isEmpty()) {
            sendCreateAttachments();
        } else {
            Intent intent = new Intent(CreateNewChatActivity.this, ChatActivity.class);
            intent.putExtra("chatId", chatId);
            // finish() is called before startActivity, so this form is not left on the back stack
            // behind the chat.
            finish();
            startActivity(intent);
        }
    }

    private void sendCreateAttachments() {
        // One request is sent per path, and the same path is passed as both the second and fourth
        // argument with an empty third. An IOException on one path is only logged, and the loop
        // moves on to the next.
        for (String attachmentPath : attachmentsPath) {
            try {
                Connectivity.getConnectivity().sendRequestCreateKayakoAttachment(chatId, attachmentPath, "", attachmentPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void createKayakoAttachmentListener() {
        if (connectivityListenerCreateAttachment == null) {
            connectivityListenerCreateAttachment = Connectivity.getConnectivity().addListenerWithType(Connectivity.ConnectivityListenerType.ListenerForModelCreateKayakoAttachment, new BaseReceiver() {
                @Override
                protected void onComplete(Object model) {
                    super.onComplete(model);
                    Types.ModelCreateKayakoAttachment modelCreateKayakoAttachment = (Types.ModelCreateKayakoAttachment) model;
                    // The check runs before the increment, so it compares the number of earlier
                    // completions. With 3 paths, completions see requestCount 0, 1 and 2, and only
                    // the third one (2 == 3 - 1) removes the listener and opens the chat.
                    if (requestCount == attachmentsPath.size() - 1) {
                        Connectivity.getConnectivity().removeListener(connectivityListenerCreateAttachment);
                        dismissLoaderOnDestroyActivityOrSuccessFromServer(CreateNewChatActivity.this);
                        startChatScreenAfterSendAttachments();
                    }
                    requestCount++;

                }

                @Override
                protected void onError(BLException exception) {
                    super.onError(exception);
                    enableEditTextFields(true);
                    createChatSubmit.setEnabled(true);
                    dismissLoaderOnDestroyActivityOrSuccessFromServer(CreateNewChatActivity.this);
                }

                @Override
                protected void onStart(Object model) {
                    super.onStart(model);
                }
            });
        }
    }

    private void startChatScreenAfterSendAttachments() {
        // The path list is cleared before leaving, so a later call to startChatScreen on this
        // instance does not upload the same files again.
        attachmentsPath.clear();
        Intent intent = new Intent(CreateNewChatActivity.this, ChatActivity.class);
        intent.putExtra("chatId", chatId);
        finish();
        startActivity(intent);
    }

    private void addButtonCreateClickListener() {
        createChatSubmit.setOnClickListener(v -> {
            // A progress dialog is shown only when the device is online; otherwise checkConnection
            // handles the offline case and no request is sent.
            if (NetHelper.isOnline()) {
                showBeforeDestroyActivityProgressDialog(this);
                sendCreateChat();
            } else {
                checkConnection();
            }
        });
    }

    private void sendCreateChat() {
        // This static flag is raised before the request is sent, so the chat list screen knows to
        // reload.
        ChatsActivity.needUpdateChatList = true;
        createChatSubmit.setEnabled(false);
        // Inputs are locked until a listener either succeeds or reports an error, which stops a
        // second submit while the request is in flight.
        enableEditTextFields(false);
        // A submit after a failed upload needs the listener again, since a completed chat removed it.
        createKayakoChatListener();
        try {
            Connectivity.getConnectivity().sendRequestCreateKayakoChat(subjectNewChat.getText().toString(), messageNewChat.getText().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void addFieldsTextListener() {
        subjectNewChat.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means whitespace alone does not count as input: "  " gives length 0 and
                // keeps the button disabled.
                subjectEntered = (subjectNewChat.getText().toString().trim().length() > 0);
                setCreateButtonEnable();
            }
        });
        messageNewChat.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                messageEntered = (messageNewChat.getText().toString().trim().length() > 0);
                setCreateButtonEnable();
            }
        });
    }

    private void initViews() {
        gridImageLayout = (GridView) findViewById(R.id.grid_image_layout_new_chat);
        subjectNewChat = (EditText) findViewById(R.id.chat_theme_new_chat);
        messageNewChat = (EditText) findViewById(R.id.text_message_new_chat);
        createChatSubmit = (Button) findViewById(R.id.button_create_chat);
        // The adapter is given the same attachmentsBitmap list instance that the pick handlers add
        // to.
        attachmentsAdapter = new AttachmentsAdapter(this, attachmentsBitmap, getLayoutInflater());
        gridImageLayout.setAdapter(attachmentsAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_photo) {
            dialog.show();
            return true;
        }
        // Home is routed through onBackPressed, and the method then still falls through to the
        // superclass handler.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void creteDialogChoisePicture() {
        // The camera and storage permissions are read once, when the dialog is built, and are not
        // rechecked on later taps.
        int hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Выберите изображение");
        // Both permissions are requested together, always in the order CAMERA then
        // READ_EXTERNAL_STORAGE, and onRequestPermissionsResult relies on that order to read
        // grantResults by index.
        builder.setPositiveButton("Камера", ((dialog, which) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CreateNewChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                } else {
                    startActivityForResult(takePicture(), REQUEST_CAMERA);
                }
            } else {
                startActivityForResult(takePicture(), REQUEST_CAMERA);
            }
        }));
        builder.setNegativeButton("Галерея", ((dialog, which) -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CreateNewChatActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
                } else {
                    startActivityForResult(pickPicture(), REQUEST_GALLERY);
                }
            } else {
                startActivityForResult(pickPicture(), REQUEST_GALLERY);
            }
        }
        ));
        dialog = builder.create();
    }

    private Intent pickPicture() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private Intent takePicture() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /**
     * The button is enabled only when both the subject flag and the message flag are true, and
     * each watcher calls this after updating its own flag.
     */
    private void setCreateButtonEnable() {
        createChatSubmit.setEnabled(subjectEntered && messageEntered);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed picks (any result other than RESULT_OK) are ignored, so neither list
        // changes.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    setImageFromCamera(imageReturnedIntent);
                }
                break;

            case REQUEST_GALLERY:
                if (resultCode == RESULT_OK) {
                    setImageFromGallery(imageReturnedIntent);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 holds the camera grant and index 1 the storage grant. A gallery request
        // therefore needs at least two results, and it proceeds only if storage was granted,
        // whatever happened to the camera permission.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(takePicture(), REQUEST_CAMERA);
        } else if (requestCode == REQUEST_GALLERY && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(pickPicture(), REQUEST_GALLERY);
        }
    }

    private void setImageFromGallery(Intent imageReturnedIntent) {
        gridImageLayout.setVisibility(View.VISIBLE);

        // The content Uri is resolved to a file path, which is used three times: to decode a
        // downsampled preview requested at 100 by 100, to correct the preview's orientation, and
        // later to upload the file.
        Uri selectedImage = imageReturnedIntent.getData();
        String selectedImagePath = ImageUtils.FileOp.getPath(CreateNewChatActivity.this, selectedImage);
        Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(selectedImagePath, 100, 100);

        //create rotate
        try {
            attachmentsBitmap.add(BitmapRotateHelper.modifyOrientation(bitmap, selectedImagePath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        attachmentsAdapter.updateList(attachmentsBitmap);
        gridImageLayout.invalidateViews();

        attachmentsPath.add(selectedImagePath);
    }

    private void setImageFromCamera(Intent imageReturnedIntent) {
        gridImageLayout.setVisibility(View.VISIBLE);

        // The capture intent is started without an output Uri, so the photo arrives as a Bitmap in
        // the "data" extra. It is then written out through ImageUtils so that a real file path
        // exists to upload.
        Bitmap photo = (Bitmap) imageReturnedIntent.getExtras().get("data");
        attachmentsBitmap.add(photo);
        attachmentsAdapter.updateList(attachmentsBitmap);

        Uri tempUri = ImageUtils.getImagePath(this, photo);
        String path = ImageUtils.getRealPathFromURI(CreateNewChatActivity.this, tempUri);
        attachmentsPath.add(path);
    }

    /**
     * Удаление указанного айтема из списка путей вложений
     */
    public void removeFromLocalPath(int position) {
        // Only the path list is changed here, and the position must be within its current size or
        // ArrayList throws.
        if (attachmentsPath != null) {
            attachmentsPath.remove(position);
        }
    }

    @Override
    public void onBackPressed() {
        // The chat list is started without finishing this activity, so this screen stays on the
        // back stack.
        Intent intent = new Intent(CreateNewChatActivity.this, ChatsActivity.class);
        startActivity(intent);
    }

    /**
     * Блокировка / разблокировка полей ввода
     */
    private void enableEditTextFields(boolean enable) {
        subjectNewChat.setEnabled(enable);
        subjectNewChat.setClickable(enable);
        messageNewChat.setEnabled(enable);
        messageNewChat.setClickable(enable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The metrics library is notified of each resume and pause, with getParent() passed as the
        // activity argument.
        YandexMetrica.onResumeActivity(getParent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        YandexMetrica.onPauseActivity(getParent());
    }

    @Override
    protected void onStop() {
        // The loader is dismissed before the superclass stop, so no progress dialog stays attached
        // to an activity that is no longer visible.
        dismissLoaderOnDestroyActivityOrSuccessFromServer(this);
        super.onStop();
    }
}
