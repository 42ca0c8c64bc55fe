/*
 * Sends a chat post and then its file attachments through the shared Connectivity object as a
 * started service. The start intent supplies the chat id, the message text and a list of
 * attachment paths, all kept in fields that the later callbacks read. The post listener is
 * registered before the post request goes out. When the post completes, its id is stored, that
 * listener is removed and one attachment request is issued per path. The service then stops
 * itself, or stops right away when there is nothing to attach.
 */
package org.evrania.business.main.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import org.evrania.business.main.ui.R;
import org.evrania.ui.connectivitylayer.BLException;
import org.evrania.ui.connectivitylayer.BaseReceiver;
import org.evrania.ui.connectivitylayer.Connectivity;
import org.evrania.ui.connectivitylayer.Types;

public class SendAttachmentsService extends Service {

    /**
     * Tag shared by every log call in this service.
     */
    private final String LOG_TAG = "LOG_SERVICE_SEND_MESS";

    /**
     * Filled from the start intent and read in the post completion callback; emptied once all
     * attachment requests have been issued.
     */
    private ArrayList<String> attachmentsPathForSend;
    private String message;
    /**
     * postId is set only by the post completion callback, and sendAttachmentsTask depends on it
     * having been set first.
     */
    private int chatId, postId;
    /**
     * A null value means no listener of that kind is registered, which is how the two add methods
     * avoid registering twice.
     */
    private Connectivity.ConnectivityListener connectivityCreatePostListener, connectivityCreateAttachListener;

    public SendAttachmentsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "onBind");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(LOG_TAG, "onStartCommand");

        // With a null intent the fields keep their earlier values, and the post request below is
        // still sent with them.
        if (intent != null) {
            // An absent chatId extra becomes 0.
            chatId = intent.getIntExtra("chatId", 0);
            attachmentsPathForSend = intent.getStringArrayListExtra("attachArray");
            message = intent.getStringExtra("message");
        }
        sendPostTask();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy");
    }

    /**
     * The listener must be registered before the request, or its completion callback that drives
     * the attachment upload has nothing to run.
     */
    private void sendPostTask() {

        createKayakoPostListener();
        sendCreateKayakoPost(chatId);

        Log.d(LOG_TAG, "sendPostTask");

    }

    /**
     * The third argument is always an empty string. A send failure is only printed, and stopping
     * the service is left to the listener callbacks.
     */
    private void sendCreateKayakoPost(int chatId) {

        try {
            Connectivity.getConnectivity().sendRequestCreateKayakoPost(chatId, message, "");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Issues every request in a row without waiting for results, then stops the service. For
     * example, three paths log "send - 0" to "send - 2" and make three calls, each passing the
     * path in both the third and fifth positions.
     */
    void sendAttachmentsTask() {

        Log.d(LOG_TAG, "sendAttachmentsTask");

        int count = 0;
        for (String path : attachmentsPathForSend) {

            Log.d(LOG_TAG, "send - " + count);

            try {
                Connectivity.getConnectivity().sendRequestCreateKayakoAttachment(chatId, postId, path, "", path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            count++;
        }

        attachmentsPathForSend.clear();

        stopSelf();

    }

    /**
     * Does nothing if a post listener is already registered.
     */
    private void createKayakoPostListener() {
        if (connectivityCreatePostListener == null) {
            connectivityCreatePostListener = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelCreateKayakoPost,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object dtoObject) {
                            super.onComplete(dtoObject);
                            Log.d(LOG_TAG, "onComplete");
                            Types.ModelCreateKayakoPost mcKayakoPost = (Types.ModelCreateKayakoPost) dtoObject;
                            postId = mcKayakoPost.getPostId();
                            // Removing the listener after the first result and clearing the field
                            // means a later post request needs a fresh registration.
                            Connectivity.getConnectivity().removeListener(connectivityCreatePostListener);
                            connectivityCreatePostListener = null;

                            // attachments are sent only once the post exists and has an id
                            if (attachmentsPathForSend != null && !attachmentsPathForSend.isEmpty()) {
                                // The attachment listener is added before the requests are sent.
                                addCreateKayakoAttachmentListener();
                                sendAttachmentsTask();
                            } else {
                                // With nothing to upload the service is done once the post exists.
                                stopSelf();
                            }
                        }

                        @Override
                        protected void onError(BLException e) {
                            super.onError(e);
                            // On error the user sees the error's own message, and the listener
                            // stays registered.
                            Toast.makeText(SendAttachmentsService.this, e.getUIMessage(), Toast.LENGTH_LONG).show();
                            Log.d(LOG_TAG, "onError1" + e.getUIMessage());
                        }

                        @Override
                        protected void onStart(Object dtoObject) {
                            super.onStart(dtoObject);
                        }

                    }
            );
        }

    }

    private void addCreateKayakoAttachmentListener() {

        if (connectivityCreateAttachListener == null) {

            connectivityCreateAttachListener = Connectivity.getConnectivity().addListenerWithType(
                    Connectivity.ConnectivityListenerType.ListenerForModelCreateKayakoAttachment,
                    new BaseReceiver() {
                        @Override
                        protected void onComplete(Object dtoObject) {
                            super.onComplete(dtoObject);
                            final Types.ModelCreateKayakoAttachment mcKayakoAttachment = (Types.ModelCreateKayakoAttachment) dtoObject;
                            // The listener is removed on the first completed attachment, and the
                            // field is reset.
                            Connectivity.getConnectivity().removeListener(connectivityCreateAttachListener);
                            connectivityCreateAttachListener = null;
                        }

                        @Override
                        protected void onError(BLException e) {
                            super.onError(e);
                            // The toast uses a generic string resource, while the detailed error
                            // message goes only to the log.
                            Toast.makeText(SendAttachmentsService.this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                            Log.d(LOG_TAG, "onError2" + e.getUIMessage());

                        }

                        @Override
                        protected void onStart(Object dtoObject) {
                            super.onStart(dtoObject);
                        }

                    }
            );

        }

    }

}
