/*
 * Acts as the single bridge between UI code and a model layer that talks through in-app
 * broadcasts. Each send method builds a protobuf request, writes it into the "data" extra of an
 * Intent named by a request action, and sends it through LocalBroadcastManager. It then calls
 * onStart on registered listeners of one ConnectivityListenerType. addListenerWithType registers a
 * ConnectivityListener for the reply action its type maps to and files it in the Listeners map
 * under a client key. On a reply, that listener decodes the bytes by its own type and hands the
 * message, or null, to its ModelReceiver. setContext must run first.
 */
package org.evrania.ui.connectivitylayer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Holds the shared Context, the client-keyed listener registry and every request and reply action
 * name used by the send, register and decode steps.
 */
public class Connectivity {

    /**
     * Built while the class initializes, before the reply action constants further down that are
     * computed with replace; creating it runs no code that reads those constants, so the textual
     * order causes no problem.
     */
    private static Connectivity instance = new Connectivity();

    /**
     * Returns the shared instance; the null check builds a fresh one, with no context and an empty
     * registry, if the field has been cleared.
     */
    public static Connectivity getConnectivity() {
        if (instance == null) {
            instance = new Connectivity();
        }
        return instance;
    }

    /**
     * Must be set through setContext before any send, add or remove call, since each of them
     * passes it to LocalBroadcastManager.getInstance or reads its class name. The annotation is
     * only a lint hint, so the field stays null until setContext runs.
     */
    @NonNull
    private Context context;
    /**
     * Replacing the context changes the default client key that later addListenerWithType calls
     * file under and the key removeListener searches. LocalBroadcastManager.getInstance resolves
     * through the application context, so receivers registered under an earlier context are still
     * reachable through the same manager.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Unregisters every listener of every client and then discards the whole registry, so the next
     * addListenerWithType starts a new map. Each list is emptied from the front one element at a
     * time, so an empty list ends its loop at once, and a null map makes the whole call do
     * nothing.
     */
    public void removeAllListeners() {
        if (Listeners != null) {
            // Walking the live key set is allowed here because nothing in the loop adds or removes
            // a key; removeListener only ever puts back under a key that already exists.
            Set<String> clients = Listeners.keySet();
            for (String client : clients) {
                ArrayList<ConnectivityListener> listeners = Listeners.get(client);
                while (listeners.size() > 0) {
                    // removeListener only clears the current context's list, so take it out here
                    ConnectivityListener listener = listeners.remove(0);
                    // removeListener no longer finds the listener in any list, but it unregisters
                    // the receiver from LocalBroadcastManager in any case, so every client's
                    // listeners are detached and not only those filed under the current context.
                    removeListener(listener);
                }
            }
            // Setting the map to null rather than clearing it makes OnStart and both removeCurrent
            // overloads skip their work until a listener is added again. removeListener reads the
            // map without a null check, so it must not be called between this point and the next
            // add.
            Listeners = null;
            // System.gc is only a request to the runtime, which may ignore it; nothing after this
            // depends on a collection having happened.
            System.gc();
        }
    }

    /**
     * Sends the init request carrying the UI version and push token, with fromCache false in the
     * header. The header builder is filled before setRequestHeader because that call stores a
     * built copy, and later changes to the builder would not reach the message. The reply comes
     * back on "ConnectivityPutModelInit" and is decoded as ModelInit.
     */
    public void sendRequestInit(String UIVersion, String pushToken) throws IOException {
        Types.ModelInit.Builder requestBuilder = Types.ModelInit.newBuilder();
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setUIVersion(UIVersion);
        requestBuilder.setPushToken(pushToken);
        // Serializing into an in-memory stream and taking toByteArray gives the protobuf wire
        // bytes; every request method below repeats these same three steps.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        // The action string is what the model side filters on. The payload always travels under
        // the key "data", the same key every ConnectivityListener reads from the reply intent.
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_INIT);
        intent.putExtra("data", binaryBuffer);
        // LocalBroadcastManager.sendBroadcast only queues the intent for the main thread and
        // returns, so the OnStart call below runs before any receiver sees this request.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // OnStart picks listeners by the type passed here, not by the action, so every send method
        // pairs its request action with one listener type by hand.
        OnStart(ConnectivityListenerType.ListenerForModelInit);
    }
    /**
     * Sends a logout request whose only field is a header with fromCache false. ModelLogout
     * listeners get onStart, and the reply returns on "ConnectivityPutModelLogout".
     */
    public void sendRequestLogout() throws IOException {
        Types.ModelLogout.Builder requestBuilder = Types.ModelLogout.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_LOGOUT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelLogout);
    }
    /**
     * Asks for the firm account info with nothing but a header. The reply action is the request
     * action with Get swapped for Put, which gives "ConnectivityPutModelFirmAccountInfo".
     */
    public void sendRequestGetModelFirmAccountInfo() throws IOException {
        Types.ModelFirmAccountInfo.Builder requestBuilder = Types.ModelFirmAccountInfo.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_FIRM_ACCOUNT_INFO);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelFirmAccountInfo);
    }
    /**
     * Takes a builder the caller has already filled, header included, and only serializes and
     * sends it. Unlike sendRequestRegistration, it adds no header of its own, so the caller
     * decides fromCache and any other header field. ModelAuthenticate listeners get onStart.
     */
    public void sendRequestAuthenticate(Types.ModelAuthenticate.Builder requestBuilder) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_AUTHENTICATE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelAuthenticate);
    }
    /**
     * Asks for a page of chats matching filter, starting at start. The reply is decoded as
     * ModelGetKayakoChats by listeners of ListenerForModelGetKayakoChats, and onStart goes to the
     * same type.
     */
    public void sendRequestGetKayakoChats(String filter, int start, int countReq) throws IOException {
        Types.ModelGetKayakoChats.Builder requestBuilder = Types.ModelGetKayakoChats.newBuilder();
        requestBuilder.setStartReq(start);
        // CountReq is the literal 5 here, so a call with start 10 sends StartReq 10 and CountReq
        // 5.
        requestBuilder.setCountReq(5);
        requestBuilder.setTextFilter(filter);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetKayakoChats);
    }

    /**
     * Builds the same ModelGetKayakoChats message and sends it on the same request action as the
     * method above, but with CountReq 20 and with onStart going to
     * ListenerForModelGetKayakoFixedChats. Both types register for equal reply action strings, so
     * a reply to either request reaches listeners of both types.
     */
    public void sendRequestGetKayakoFixedChats(String filter, int start, int countReq, boolean isSearch) throws
            IOException {
        Types.ModelGetKayakoChats.Builder requestBuilder = Types.ModelGetKayakoChats.newBuilder();
        requestBuilder.setStartReq(start);
        requestBuilder.setCountReq(20);
        requestBuilder.setTextFilter(filter);

        // Reads the start and count back from the builder, so the log shows exactly the values
        // that will be serialized.
        Log.d("StartReq", String.valueOf(requestBuilder.getStartReq()));
        Log.d("CountReq", String.valueOf(requestBuilder.getCountReq()));
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetKayakoFixedChats);
    }

    /**
     * Sends a ModelGetKayakoChat request for one chat, with stop timer and paging, on the same
     * action as sendRequestGetKayakoChat; only the listener type that is told of the start
     * differs. The two types register for equal reply action strings, so every reply to either
     * request reaches both.
     */
    public void sendRequestGetKayakoLastMessages(int chatId, int timer, int start, int countReq) throws IOException {
        Types.ModelGetKayakoChat.Builder requestBuilder = Types.ModelGetKayakoChat.newBuilder();
        requestBuilder.setChatId(chatId);
        requestBuilder.setStopTimer(timer);
        requestBuilder.setStartReq(start);
        requestBuilder.setCountReq(countReq);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetKayakoLastMessages);
    }

    /**
     * Asks for the posts of chatId from start, with countReq items and the given stop timer. The
     * reply is decoded as ModelGetKayakoChat by listeners of ListenerForModelGetKayakoChat.
     */
    public void sendRequestGetKayakoChat(int chatId, int timer, int start, int countReq) throws IOException {
        Types.ModelGetKayakoChat.Builder requestBuilder = Types.ModelGetKayakoChat.newBuilder();
        requestBuilder.setChatId(chatId);
        requestBuilder.setStopTimer(timer);
        requestBuilder.setStartReq(start);
        requestBuilder.setCountReq(countReq);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetKayakoChat);
    }

    /**
     * Wraps ticketId, content and subject in a nested NewKayakoPost and sends it. The nested
     * builder is filled before setPost, since setPost stores a built copy of it.
     */
    public void sendRequestCreateKayakoPost(int ticketId, String content, String subject) throws IOException {
        Types.ModelCreateKayakoPost.Builder requestBuilder = Types.ModelCreateKayakoPost.newBuilder();
        Types.NewKayakoPost.Builder builder = Types.NewKayakoPost.newBuilder();
        builder.setTicketId(ticketId);
        builder.setContent(content);
        builder.setSubject(subject);
        requestBuilder.setPost(builder);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CREATE_KAYAKO_POST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCreateKayakoPost);
    }
    /**
     * Sends a new chat with subject and content in a nested NewKayakoChat. Unlike the post request
     * above, it carries no ticket id, and its reply is decoded as ModelCreateKayakoChat.
     */
    public void sendRequestCreateKayakoChat(String subject, String content) throws IOException {
        Types.ModelCreateKayakoChat.Builder requestBuilder = Types.ModelCreateKayakoChat.newBuilder();
        Types.NewKayakoChat.Builder builder = Types.NewKayakoChat.newBuilder();
        builder.setContent(content);
        builder.setSubject(subject);
        requestBuilder.setChat(builder);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CREATE_KAYAKO_CHAT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCreateKayakoChat);
    }
    /**
     * Sends attachment details tied to a ticket, given as chatId, and to a post id. All five
     * fields go into the nested builder before setAttachment copies it into the request.
     */
    public void sendRequestCreateKayakoAttachment(int chatId, int postId, String fileName, String fileType, String
            URL) throws IOException {
        Types.ModelCreateKayakoAttachment.Builder requestBuilder = Types.ModelCreateKayakoAttachment.newBuilder();
        Types.NewKayakoAttachment.Builder builder = Types.NewKayakoAttachment.newBuilder();
        builder.setTicketId(chatId);
        builder.setPostId(postId);
        builder.setFileName(fileName);
        builder.setFileType(fileType);
        builder.setURL(URL);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setAttachment(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCreateKayakoAttachment);
    }
    /**
     * Builds the same request as the overload above but leaves the post id unset. Both overloads
     * share the request action, the reply action and the listener type.
     */
    public void sendRequestCreateKayakoAttachment(int chatId, String fileName, String fileType, String
            URL) throws IOException {
        Types.ModelCreateKayakoAttachment.Builder requestBuilder = Types.ModelCreateKayakoAttachment.newBuilder();
        Types.NewKayakoAttachment.Builder builder = Types.NewKayakoAttachment.newBuilder();
        builder.setTicketId(chatId);
        builder.setFileName(fileName);
        builder.setFileType(fileType);
        builder.setURL(URL);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setAttachment(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCreateKayakoAttachment);
    }
    /**
     * Sends a cancel for the view whose id goes into the header's viewID, with viewAlive always
     * true. This is the only request in the class that sets viewID.
     */
    public void sendRequestCancel(int viewId) throws IOException {
        Types.ModelCancel.Builder requestBuilder = Types.ModelCancel.newBuilder();
        requestBuilder.setViewAlive(true);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setViewID(viewId);
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CANCEL);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCancel);
    }
    /**
     * Takes a caller-filled registration builder and replaces its header with a fresh one whose
     * fromCache is false, so any header the caller set is overwritten before sending.
     */
    public void sendRequestRegistration(Types.ModelRegisterAccount.Builder requestBuilder) throws IOException {
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_REGISTRATION);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelRegistration);
    }
    /**
     * Asks for contractors on pages PageFrom through PageTo, filtered by textFilter and sorted by
     * ContractorSortingType.Default. It builds the same message on the same action, with the same
     * listener type, as sendRequestGetContractors.
     */
    public void sendRequestShowAgents(int PageFrom, int PageTo, String textFilter) {
        Types.ModelGetContractors.Builder requestGetContractor = Types.ModelGetContractors.newBuilder();
        requestGetContractor.setPageFrom(PageFrom);
        requestGetContractor.setPageTo(PageTo);
        requestGetContractor.setSorting(Types.ContractorSortingType.Default);
        requestGetContractor.setTextFilter(textFilter);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestGetContractor.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // writeTo declares IOException, but the target is an in-memory ByteArrayOutputStream whose
        // writes do not throw. The catch exists because this method has no throws clause, and the
        // broadcast goes out after it in every case.
        try {
            requestGetContractor.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_CONTRACTORS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetContractors);
    }
    /**
     * Sends the given ContractorInfo as the contractor to modify. The reply comes back on
     * "ConnectivityPutModelContractorModify" and is decoded as ModelContractorModify.
     */
    public void sendRequestModifyContragent(Types.ContractorInfo contractorInfo) {
        Types.ModelContractorModify.Builder requestModifyContractor = Types.ModelContractorModify.newBuilder();
        requestModifyContractor.setContractor(contractorInfo);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestModifyContractor.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModifyContractor.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_MODIFY_CONTRAGENT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelContractorModify);
    }
    /**
     * Asks for one contractor by id. The reply action is "ConnectivityPutModelContractor", and
     * listeners of ListenerForModelContractor decode the reply as ModelContractor.
     */
    public void sendRequestContractor(int id) {
        Types.ModelContractor.Builder requestContractor = Types.ModelContractor.newBuilder();
        requestContractor.setId(id);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestContractor.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestContractor.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CONTRACTOR);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelContractor);
    }
    /**
     * Asks for bills of contractorId with the given payment status on pages 1 through page, so
     * page 3 requests pages 1 to 3 in one reply. The text filter is always empty.
     */
    public void sendRequestBills(int contractorId, Types.BillListStatus billsListStatus, int page) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetBills.Builder requestBuilder = Types.ModelGetBills.newBuilder();
        requestBuilder.setPageFrom(1);
        requestBuilder.setPageTo(page);
        requestBuilder.setPaymentStatus(billsListStatus);
        requestBuilder.setContractorId(contractorId);
        requestBuilder.setTextFilter("");
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_BILLS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetBillsMainScreen);
    }
    /**
     * Asks for the single page page, so page 3 gives pages 3 to 3. It uses the same action and
     * listener type as sendRequestBills, so listeners cannot tell the two replies apart by action.
     */
    public void sendRequestBillsSomeItems(int contractorId, Types.BillListStatus billsListStatus, int page) throws
            IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetBills.Builder requestBuilder = Types.ModelGetBills.newBuilder();
        requestBuilder.setPageFrom(page);
        requestBuilder.setPageTo(page);
        requestBuilder.setPaymentStatus(billsListStatus);
        requestBuilder.setContractorId(contractorId);
        requestBuilder.setTextFilter("");
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_BILLS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetBillsMainScreen);
    }
    /**
     * Asks for the bill billId and also carries the given BillInfo in the request. The header
     * keeps the default values of its fields.
     */
    public void sendRequestBill(int billId, Types.BillInfo billInfo) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetBill.Builder requestBuilder = Types.ModelGetBill.newBuilder();
        requestBuilder.setId(billId);
        requestBuilder.setBill(billInfo);
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_BILL);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetBill);
    }
    /**
     * Sends ModelGetSettlementAccounts on the action "ConnectivityGetModelGetSettlementAccounts",
     * and its reply is decoded as that same message type. Neither the message nor the action
     * carries a balance, whatever the method and constant names suggest.
     */
    public void sendRequestSettlementAccountsWithBalance() throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetSettlementAccounts.Builder requestBuilder = Types.ModelGetSettlementAccounts.newBuilder();
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_SETTLEMENT_ACCOUNTS_WITH_BALANCE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalance);
    }
    /**
     * Asks only for the first page of projects, from 1 to 1, with an empty text filter.
     */
    public void sendRequestProjectsList() throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetProjectsList.Builder requestBuilder = Types.ModelGetProjectsList.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setTextFilter("");
        requestBuilder.setPageFrom(1);
        requestBuilder.setPageTo(1);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_PROJECTS_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetProjectsList);
    }
    /**
     * Asks for banks on pages pageFrom through pageTo that match textFilter.
     * sendRequestBanksFixedList uses the same action and listener type.
     */
    public void sendRequestBanksList(int pageFrom, int pageTo, String textFilter) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelBanksList.Builder requestBuilder = Types.ModelBanksList.newBuilder();
        // fromCache is true here, in sendRequestBanksFixedList and in sendRequestMeasureUnitsList.
        // Every other header in the class that sets the flag sets it to false.
        header.setFromCache(true);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setPageFrom(pageFrom);
        requestBuilder.setPageTo(pageTo);
        requestBuilder.setTextFilter(textFilter);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_BANKS_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelBanksList);
    }
    /**
     * Pins the page range to 1 through 1, so only textFilter changes between calls.
     */
    public void sendRequestBanksFixedList(String textFilter) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelBanksList.Builder requestBuilder = Types.ModelBanksList.newBuilder();
        header.setFromCache(true);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setPageFrom(1);
        requestBuilder.setPageTo(1);
        requestBuilder.setTextFilter(textFilter);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_BANKS_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelBanksList);
    }
    /**
     * Sends the given settlement account info to be saved. Its reply is decoded as
     * ModelSaveSettlementAccount.
     */
    public void sendRequestSaveSettlementAccount(Types.SettlementAccountInfo settlementAccountInfo) {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelSaveSettlementAccount.Builder requestBuilder = Types.ModelSaveSettlementAccount.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setSettlementAccountInfo(settlementAccountInfo);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SAVE_SETTLEMENT_ACCOUNT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSaveSettlementAccount);
    }
    /**
     * Sends the given BillInfo to be saved. The reply comes back on "ConnectivityPutModelSaveBill"
     * for listeners of ListenerForModelSaveBill.
     */
    public void sendRequestSaveBill(Types.BillInfo billInfo) {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelSaveBill.Builder requestBuilder = Types.ModelSaveBill.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setBill(billInfo);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SAVE_BILL);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSaveBill);
    }

    /**
     * Sets the payment status of document docId. The reply comes back decoded as
     * ModelSetBillStatus.
     */
    public void sendRequestSaveBillStatus(Types.BillPaymentStatus status, int docId) {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelSetBillStatus.Builder requestBuilder = Types.ModelSetBillStatus.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setPaymentStatus(status);
        requestBuilder.setDocId(docId);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SET_BILL_STATUS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSetBillStatus);
    }

    /**
     * When searching, the range starts at 1, so every page up to page comes back in one reply;
     * otherwise only page itself is asked for. For example, page 3 sends 1 to 3 when searching and
     * 3 to 3 when not.
     */
    public void sendRequestMeasureUnitsList(int page, String textFilter, boolean isSearching) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelMeasureUnitsList.Builder requestBuilder = Types.ModelMeasureUnitsList.newBuilder();
        header.setFromCache(true);
        requestBuilder.setRequestHeader(header);
        if(isSearching){
            requestBuilder.setPageFrom(1);
        }else {
            requestBuilder.setPageFrom(page);
        }
        requestBuilder.setPageTo(page);
        requestBuilder.setTextFilter(textFilter);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_MEASURE_UNITS_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelMeasureUnitsList);
    }
    /**
     * Asks for a single page of the services catalog, page to page, matching textFilter.
     */
    public void sendRequestServicesCatalog(int page, String textFilter) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelServicesCatalog.Builder requestBuilder = Types.ModelServicesCatalog.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setTextFilter(textFilter);
        requestBuilder.setPageFrom(page);
        requestBuilder.setPageTo(page);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SERVICES_CATALOG);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelServicesCatalog);
    }
    /**
     * Asks for the bill with the given id to be deleted. The reply is decoded as ModelDeleteBill.
     */
    public void sendRequestDeleteBill(int id) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelDeleteBill.Builder requestBuilder = Types.ModelDeleteBill.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setId(id);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_DELETE_BILL);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelDeleteBill);
    }
    /**
     * billId goes into the docId field, next to the document type and the item to save. The reply
     * action is "ConnectivityPutModelSaveDocItem".
     */
    public void sendRequestSaveDocItem(int billId, Types.DocType docType, Types.DocItem docItem) {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelSaveDocItem.Builder requestBuilder = Types.ModelSaveDocItem.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setDocId(billId);
        requestBuilder.setDocType(docType);
        requestBuilder.setDocItem(docItem);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SAVE_DOC_ITEM);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSaveDocItem);
    }
    /**
     * Names the item to delete by its document id, its local id within that document and the
     * document type.
     */
    public void sendRequestDeleteDocItem(int docId, int docLocalId, Types.DocType docType) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelDeleteDocItem.Builder requestBuilder = Types.ModelDeleteDocItem.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setDocId(docId);
        requestBuilder.setLocalId(docLocalId);
        requestBuilder.setDocType(docType);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_DELETE_DOC_ITEM);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelDeleteDocItem);
    }

    /**
     * Sends ModelGetSettlementAccountsWithBalance on
     * "ConnectivityGetModelGetSettlementAccountsWithBalance", but onStart goes to
     * ListenerForModelGetBillsMainScreen, the type sendRequestBills uses. Its reply arrives on the
     * action that ListenerForModelAccountWithBalance and the bank screen type both register for.
     */
    public void sendRequestAccountInfoWithBalanceMainScreen() throws IOException {
        Types.ModelGetSettlementAccountsWithBalance.Builder requestBuilder = Types
                .ModelGetSettlementAccountsWithBalance
                .newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetBillsMainScreen);
    }

    /**
     * Sends the same message on the same action as the main screen variant above. Only the
     * listener type given onStart differs, and that type registers for the same reply action as
     * ListenerForModelAccountWithBalance.
     */
    public void sendRequestAccountInfoWithBalanceBankScreen() throws IOException {
        Types.ModelGetSettlementAccountsWithBalance.Builder requestBuilder = Types
                .ModelGetSettlementAccountsWithBalance
                .newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetSettlementAccountsWithBalanceBankScreen);
    }

    /**
     * Asks for the last documents info with a header only. onStart goes to
     * ListenerForModelCalendar, which registerListener maps to this request's reply action.
     */
    public void sendRequestLastDocumentsInfo() throws IOException {
        Types.ModelGetLastDocumentsInfo.Builder requestBuilder = Types.ModelGetLastDocumentsInfo.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestBuilder.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_LAST_DOCUMENTS_INFO);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCalendar);
    }
    /**
     * Asks for the firm requisites with a default header. The reply is decoded as
     * ModelGetFirmRequisites.
     */
    public void sendRequestGetFirmRequisites() throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetFirmRequisites.Builder requestBuilder = Types.ModelGetFirmRequisites.newBuilder();
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_FIRM_REQUISITES);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetFirmRequisites);
    }
    /**
     * Sends the given FirmRequisitesInfo to be saved. The reply returns on
     * "ConnectivityPutModelSaveFirmRequisites".
     */
    public void sendRequestGetModelSaveFirmRequisites(Types.FirmRequisitesInfo firmRequisitesInfo) throws
            IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelSaveFirmRequisites.Builder requestBuilder = Types.ModelSaveFirmRequisites.newBuilder();
        requestBuilder.setRequestHeader(header);
        requestBuilder.setFirmRequisitesInfo(firmRequisitesInfo);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_SAVE_FIRM_REQUISITES);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSaveFirmRequisites);
    }
    /**
     * Twin of sendRequestShowAgents. Only the order of the setters differs, which does not change
     * the message that is built.
     */
    public void sendRequestGetContractors(int PageFrom, int PageTo, String textFilter){
        Types.ModelGetContractors.Builder requestGetContractor = Types.ModelGetContractors.newBuilder();
        requestGetContractor.setPageFrom(PageFrom);
        requestGetContractor.setPageTo(PageTo);
        requestGetContractor.setTextFilter(textFilter);
        requestGetContractor.setSorting(Types.ContractorSortingType.Default);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestGetContractor.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestGetContractor.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_GET_CONTRACTORS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetContractors);
    }
    /**
     * Asks for a new bill draft with nothing but a default header. The reply is decoded as
     * ModelCreateBillDraft.
     */
    public void sendRequestCreateBillDraft(){
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelCreateBillDraft.Builder requestBuilder = Types.ModelCreateBillDraft.newBuilder();
        requestBuilder.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestBuilder.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CREATE_BILL_DRAFT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelCreateBillDraft);
    }
    /**
     * Asks for the single page pageTo, so pageTo 2 gives 2 to 2. The text filter itself is always
     * empty.
     */
    public void sendRequestSettlementAccountOperations(int id, int pageTo, String settlementNumber) throws
            IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetSettlementAccountOperations.Builder requestBuilder = Types
                .ModelGetSettlementAccountOperations
                .newBuilder();
        requestBuilder.setRequestHeader(header);
        // id and settlementNumber are both sent, and the page range below is a single page.
        requestBuilder.setId(id);
        requestBuilder.setSettlementNumber(settlementNumber);
        requestBuilder.setPageFrom(pageTo);
        requestBuilder.setPageTo(pageTo);
        requestBuilder.setTextFilter("");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // onStart goes to the plain operations type, although listeners of the fixed operations
        // type receive the same reply, because both register for the same action.
        OnStart(ConnectivityListenerType.ListenerForModelGetSettlementAccountOperations);
    }
    /**
     * Asks for pages 1 through pageTo, so pageTo 2 gives 1 to 2. This method and
     * sendRequestSettlementAccountOperations share both request and response actions.
     */
    public void sendRequestSettlementAccountFixedOperations(int id, int pageTo, String settlementNumber, String
            textFilter) throws IOException {
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        Types.ModelGetSettlementAccountOperations.Builder requestBuilder = Types
                .ModelGetSettlementAccountOperations
                .newBuilder();
        header.setFromCache(false);
        requestBuilder.setRequestHeader(header);
        requestBuilder.setId(id);
        requestBuilder.setSettlementNumber(settlementNumber);
        // Because the range always starts at 1, raising pageTo by one fetches every page seen so
        // far again in one reply.
        requestBuilder.setPageFrom(1);
        requestBuilder.setPageTo(pageTo);
        requestBuilder.setTextFilter(textFilter);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        requestBuilder.build().writeTo(bos);
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Only this listener type is told of the start, even though the reply also reaches the
        // plain operations listeners.
        OnStart(ConnectivityListenerType.ListenerForModelGetSettlementAccountFixedOperations);
    }
    /**
     * Asks for cities whose text matches filter. No paging fields are set.
     */
    public void sendRequestModelGetCityList(String filter){
        Types.ModelGetCityList.Builder requestModelGetCityList = Types.ModelGetCityList.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        requestModelGetCityList.setTextFilter(filter);
        builder.setFromCache(false);
        requestModelGetCityList.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelGetCityList.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_CITY_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetCityList);
    }
    /**
     * Asks for streets within cityCode that match filter, with fromCache false in the header.
     */
    public void sendRequestModelGetStreetList(String cityCode, String filter){
        Types.ModelGetStreetList.Builder requestModelGetStreetList = Types.ModelGetStreetList.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        requestModelGetStreetList.setRequestHeader(builder);
        requestModelGetStreetList.setCityCode(cityCode);
        requestModelGetStreetList.setTextFilter(filter);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelGetStreetList.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_STREET_LIST);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetStreetList);
    }
    /**
     * Shares a document, given by id and type, with a subject and a message. addAddresses appends
     * to a repeated field that starts empty in a new builder, so a request from this method
     * carries exactly one address.
     */
    public void sendRequestModelDocShare(int docId, Types.DocType docType, String subject, String message, String
            address, Types.AttachType attachType){
        Types.ModelDocShare.Builder requestModelDocShare = Types.ModelDocShare.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        requestModelDocShare.setRequestHeader(builder);
        requestModelDocShare.setDocId(docId);
        requestModelDocShare.setDocType(docType);
        requestModelDocShare.setSubject(subject);
        requestModelDocShare.setMessage(message);
        requestModelDocShare.addAddresses(address);
        requestModelDocShare.setAttachType(attachType);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelDocShare.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_DOC_SHARE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelDocShare);
    }
    /**
     * Sends the firm requisites of firmId to one address with the given subject.
     */
    public void sendRequestModelShareFirmRequisites(int firmId, String subject, String address){
        Types.ModelShareFirmRequisites.Builder requestModelShareFirmRequisites = Types.ModelShareFirmRequisites.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        requestModelShareFirmRequisites.setRequestHeader(builder);
        requestModelShareFirmRequisites.setFirmId(firmId);
        requestModelShareFirmRequisites.setSubject(subject);
        requestModelShareFirmRequisites.addAddresses(address);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelShareFirmRequisites.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_SHARE_FIRM_REQUISITES);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelShareFirmRequisites);
    }
    /**
     * Sends the new pin with fromCache false. The reply is decoded as ModelSetPin by listeners of
     * ListenerForModelSetPin.
     */
    public void sendRequestModelSetPin(String pin){
        Types.ModelSetPin.Builder requestModelSetPin = Types.ModelSetPin.newBuilder();
        requestModelSetPin.setPin(pin);
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        header.setFromCache(false);
        requestModelSetPin.setRequestHeader(header);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelSetPin.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_SET_PIN);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelSetPin);
    }
    /**
     * Sends the pin for authentication. The reply returns on
     * "ConnectivityPutModelAuthenticateByPin" and is decoded as ModelAuthenticateByPin.
     */
    public void sendRequestModelAuthenticateByPin(String pin){
        Types.ModelAuthenticateByPin.Builder requestModelAuthenticateByPin = Types.ModelAuthenticateByPin.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        requestModelAuthenticateByPin.setPin(pin);
        builder.setFromCache(false);
        requestModelAuthenticateByPin.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelAuthenticateByPin.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_AUTHENTICATE_BY_PIN);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelAuthByPin);
    }
    /**
     * Asks for the contractor with the given id to be deleted. The reply is decoded as
     * ModelContractorDelete.
     */
    public void sendRequestModelContractorDelete(int id){
        Types.ModelContractorDelete.Builder requestModelContractorDelete = Types.ModelContractorDelete.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        requestModelContractorDelete.setId(id);
        builder.setFromCache(false);
        requestModelContractorDelete.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelContractorDelete.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_CONTRACTOR_DELETE);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelContractorDelete);
    }
    /**
     * The message has only a header, and here the header also sets requestID to 1 and an empty
     * tag; no other request in this class sets either field.
     */
    public void sendRequestModelGetAllBankStatement(){
        Types.ModelGetAllBankStatement.Builder requestModelGetAllBankStatement = Types.ModelGetAllBankStatement.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        builder.setFromCache(false);
        builder.setRequestID(1);
        builder.setTag("");
        requestModelGetAllBankStatement.setRequestHeader(builder);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            requestModelGetAllBankStatement.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_ALL_BANK_STATEMENT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetAllBankStatement);
    }
    /**
     * Asks for one page of the stock goods catalog matching textFiler, with totalPages sent as the
     * literal 1000.
     */
    public void sendRequestModelStockGoodsCatalog(int page, String textFiler){
        Types.ModelStockGoodsCatalog.Builder modelStockGoodsCatalog = Types.ModelStockGoodsCatalog.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        modelStockGoodsCatalog.setRequestHeader(builder);
        modelStockGoodsCatalog.setTextFilter(textFiler);
        modelStockGoodsCatalog.setPageFrom(page);
        modelStockGoodsCatalog.setPageTo(page);
        modelStockGoodsCatalog.setTotalPages(1000);
        builder.setFromCache(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            modelStockGoodsCatalog.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_STOCK_GOODS_CATALOG);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelStockGoodsCatalog);
    }
    /**
     * Asks for settlement account id of firm firmId to be deleted. The reply is decoded as
     * ModelDeleteSettlementAccount.
     */
    public void sendRequestModelDeleteSettlementAccount(int id, int firmId){
        Types.ModelDeleteSettlementAccount.Builder modelDeleteSettlementAccount = Types.ModelDeleteSettlementAccount.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        modelDeleteSettlementAccount.setRequestHeader(builder);
        modelDeleteSettlementAccount.setId(id);
        modelDeleteSettlementAccount.setFirmId(firmId);
        builder.setFromCache(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            modelDeleteSettlementAccount.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_DELETE_SETTLEMENT_ACCOUNT);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelDeleteSettlementAccount);
    }

    /**
     * Asks for one page of the goods catalog, page to page, matching textFiler.
     */
    public void sendRequestModelGoodsCatalog(int page, String textFiler){
        Types.ModelGoodsCatalog.Builder modelGoodsCatalog = Types.ModelGoodsCatalog.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        modelGoodsCatalog.setRequestHeader(builder);
        modelGoodsCatalog.setTextFilter(textFiler);
        modelGoodsCatalog.setPageFrom(page);
        modelGoodsCatalog.setPageTo(page);
        builder.setFromCache(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            modelGoodsCatalog.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GOODS_CATALOG);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGoodsCatalog);
    }

    /**
     * Sends code and asks for a post index. The reply returns on
     * "ConnectivityPutModelGetPostIndex".
     */
    public void sendRequestModelGetPostIndex(String code){
        Types.ModelGetPostIndex.Builder modelGetPostIndex = Types.ModelGetPostIndex.newBuilder();
        Types.RequestHeader.Builder builder = Types.RequestHeader.newBuilder();
        modelGetPostIndex.setRequestHeader(builder);
        modelGetPostIndex.setCode(code);
        builder.setFromCache(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            modelGetPostIndex.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEl_GET_POST_INDEX);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelGetPostIndex);
    }

    /**
     * Asks for the sums of document docId of type docType under the given NdsMode, with isNds sent
     * as the ndsOn field.
     */
    public void sendRequestModelDocumentSums(int docId, Types.DocType docType, Types.NdsMode ndsMode, boolean isNds){
        Types.ModelDocumentSums.Builder modelDocumentSums = Types.ModelDocumentSums.newBuilder();
        Types.RequestHeader.Builder header = Types.RequestHeader.newBuilder();
        modelDocumentSums.setRequestHeader(header);
        modelDocumentSums.setDocId(docId);
        modelDocumentSums.setDocType(docType);
        modelDocumentSums.setNdsMode(ndsMode);
        modelDocumentSums.setNdsOn(isNds);
        header.setFromCache(false);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            modelDocumentSums.build().writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] binaryBuffer = bos.toByteArray();
        Intent intent = new Intent(INTENT_RECEIVER_MODEL_DOCUMENT_SUMS);
        intent.putExtra("data", binaryBuffer);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        OnStart(ConnectivityListenerType.ListenerForModelDocumentSums);
    }

    /**
     * Passes an empty client, which the full overload replaces with the simple class name of the
     * current context.
     */
    public ConnectivityListener addListenerWithType(ConnectivityListenerType type, ModelReceiver modelReceiver) {
        return addListenerWithType(type, modelReceiver, "");
    }

    /**
     * Creates the receiver, registers it for the reply action of type, files it under client and
     * returns it so the caller can later pass it to removeListener. client must not be null, since
     * isEmpty is called on it.
     */
    public ConnectivityListener addListenerWithType(ConnectivityListenerType type, ModelReceiver modelReceiver, String
            client) {
        ConnectivityListener listener = new ConnectivityListener(type, modelReceiver);
        // Registration comes first and reads context, so setContext must already have run. The
        // receiver is live from this point on.
        registerListener(type, listener);
        // If client is empty and the context is an activity of class LoginActivity, the key
        // becomes "LoginActivity". removeListener looks under this same kind of key.
        if (client.isEmpty())
            client = context.getClass().getSimpleName();
        if (Listeners == null) {
            Listeners = new HashMap<>();
        }
        ArrayList<ConnectivityListener> listeners;
        // containsKey together with the null check covers a key mapped to null. Either way the
        // list used is put back, so the key always ends up with a non-null list.
        if (Listeners.containsKey(client)) {
            listeners = Listeners.get(client);
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
        } else {
            listeners = new ArrayList<>();
        }
        // Nothing stops the same type from being added twice. Each call makes a new receiver, so
        // both copies get every reply and every onStart.
        listeners.add(listener);
        Listeners.put(client, listeners);
        return listener;
    }

    /**
     * Drops the registry entries of each named client and skips names that have no entry. Their
     * receivers stay registered with LocalBroadcastManager, so they still get replies, but they no
     * longer get onStart and removeAllListeners no longer reaches them.
     */
    public void removeCurrent(ArrayList<String> clients) {
        if (Listeners != null) {
            for (String client:clients) {
                if (Listeners.containsKey(client)) {
                    Listeners.remove(client);
                }
            }
        }
    }

    /**
     * Same as the list overload, for one client key; a null map or a missing key makes it do
     * nothing.
     */
    public void removeCurrent(String client){
        if (Listeners != null && Listeners.containsKey(client)) {
            Listeners.remove(client);
        }
    }

    /**
     * Names one request or reply kind per constant. registerListener maps a type to its reply
     * action, onReceive maps it to the message type it decodes, and OnStart matches it against the
     * type a send method passes.
     */
    public enum ConnectivityListenerType {
        ListenerForModelInit(1),
        ListenerForModelSettings(2),
        ListenerForModelAuthenticate(3),
        ListenerForModelGetKayakoChats(4),
        ListenerForModelGetKayakoChat(5),
        ListenerForModelCreateKayakoPost(6),
        ListenerForModelCreateKayakoChat(7),
        ListenerForModelCreateKayakoAttachment(8),
        ListenerForModelFirmAccountInfo(9),
        ListenerForModelCancel(10),
        ListenerForModelRegistration(11),
        ListenerForModelGetContractors(12),
        ListenerForModelContractorModify(13),
        ListenerForModelLogout(14),
        ListenerForModelGetBillsMainScreen(15),
        ListenerForModelGetBill(16),
        ListenerForModelGetSettlementAccountsWithBalance(17),
        ListenerForModelGetProjectsList(18),
        ListenerForModelBanksList(19),
        ListenerForModelSaveSettlementAccount(20),
        ListenerForModelSaveBill(21),
        ListenerForModelSaveDocItem(22),
        ListenerForModelMeasureUnitsList(23),
        ListenerForModelAccountWithBalance(24),
        ListenerForModelCalendar(25),
        ListenerForModelGetFirmRequisites(26),
        ListenerForModelSaveFirmRequisites(27),
        ListenerForModelContractor(28),
        ListenerForModelCreateBillDraft(29),
        ListenerForModelServicesCatalog(30),
        ListenerForModelDeleteBill(31),
        ListenerForModelDeleteDocItem(32),
        ListenerForModelGetSettlementAccountOperations(33),
        ListenerForModelGetStreetList(34),
        ListenerForModelGetCityList(35),
        ListenerForModelDocShare(36),
        ListenerForModelShareFirmRequisites(37),
        ListenerForModelSetPin(38),
        ListenerForModelAuthByPin(39),
        ListenerForModelContractorDelete(40),
        ListenerForModelGetAllBankStatement(41),
        ListenerForModelStockGoodsCatalog(42),
        ListenerForKayakoChatInfo(43),
        ListenerForModelGoodsCatalog(44),
        ListenerForModelDeleteSettlementAccount(45),
        ListenerForModelGetPostIndex(46),
        ListenerForModelDocumentSums(47),
        ListenerForModelGetKayakoLastMessages(48),
        ListenerForModelGetSettlementAccountFixedOperations(49),
        ListenerForModelGetKayakoFixedChats(50),
        ListenerForModelSetBillStatus(51),
        ListenerForModelGetSettlementAccountsWithBalanceBankScreen(52);

        /**
         * Each constant's number runs from 1 to 52 in declaration order. value() is private, so
         * only code inside Connectivity can read it.
         */
        private final int value;

        private int value()
        {
            return value;
        }
        ConnectivityListenerType(int value)
        {
            this.value = value;
        }
    }

    /**
     * Maps a client key to that client's listeners. It is null until the first addListenerWithType
     * and again after removeAllListeners. OnStart walks every entry, while removeListener edits
     * only the entry keyed by the current context's class name.
     */
    HashMap<String, ArrayList<ConnectivityListener>> Listeners;
    /**
     * Calls onStart(null) on every registered listener whose type equals type, across all clients.
     * Listeners must not be added or removed from inside onStart, because that changes the map or
     * list being iterated, and the HashMap and ArrayList iterators then throw
     * ConcurrentModificationException.
     */
    private void OnStart(ConnectivityListenerType type) {
        if (Listeners != null && Listeners.size() > 0) {
            Set<String> clients = Listeners.keySet();
            for (String client : clients) {
                ArrayList<ConnectivityListener> listeners = Listeners.get(client);
                for (ConnectivityListener listener : listeners) {
                    // Matching is by exact type, so the two types of a shared pair, such as the
                    // main screen and bank screen balance types, are started separately.
                    if (listener.getType().equals(type)) {
                        listener.modelReceiver.onStart(null);
                    }
                }
            }
        }
    }
    /**
     * Registers the receiver for the one reply action its type maps to. Some pairs of types
     * register for equal strings: the two chats types, the two single-chat types, the two
     * operations types and the two balance types. A reply to either request of such a pair
     * therefore reaches listeners of both types.
     */
    private void registerListener(ConnectivityListenerType type, ConnectivityListener listener) {
        switch (type) {
            case ListenerForModelInit:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_INIT_RESPONCE));
                break;
            case ListenerForModelAuthenticate:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_AUTHENTICATE_RESPONCE));
                break;
            case ListenerForModelGetKayakoChats:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_KAYAKO_CHATS_RESPONCE));
                break;
            case ListenerForModelGetKayakoChat:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_KAYAKO_CHAT_RESPONCE));
                break;
            case ListenerForModelCreateKayakoPost:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CREATE_KAYAKO_POST_RESPONCE));
                break;
            case ListenerForModelCreateKayakoChat:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CREATE_KAYAKO_CHAT_RESPONCE));
                break;
            case ListenerForModelCreateKayakoAttachment:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT_RESPONCE));
                break;
            case ListenerForModelFirmAccountInfo:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_FIRM_ACCOUNT_INFO_RESPONCE));
                break;
            case ListenerForModelCancel:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CANCEl_RESPONCE));
                break;
            case ListenerForModelRegistration:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_REGISTRATION_RESPONCE));
                break;
            case ListenerForModelGetContractors:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_CONTRACTORS_RESPONSE));
                break;
            case ListenerForModelContractorModify:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_MODIFY_CONTRAGENT_RESPONCE));
                break;
            case ListenerForModelLogout:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_LOGOUT_RESPONCE));
                break;
            case ListenerForModelGetBillsMainScreen:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_BILLS_RESPONCE));
                break;
            case ListenerForModelGetBill:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_BILL_RESPONCE));
                break;
            case ListenerForModelGetSettlementAccountsWithBalance:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_SETTLEMENT_ACCOUNTS_RESPONCE));
                break;
            case ListenerForModelGetProjectsList:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_PROJECTS_LIST_RESPONCE));
                break;
            case ListenerForModelBanksList:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_GET_BANKS_LIST_RESPONCE));
                break;
            case ListenerForModelSaveSettlementAccount:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_SAVE_SETTLEMENT_ACCOUNT_RESPONCE));
                break;
            case ListenerForModelSaveBill:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_SAVE_BILL_RESPONCE));
                break;
            case ListenerForModelSaveDocItem:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_SAVE_DOC_ITEM_RESPONCE));
                break;
            case ListenerForModelMeasureUnitsList:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_MEASURE_UNITS_LIST_RESPONCE));
                break;
            case ListenerForModelAccountWithBalance:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE_RESPONCE));
                break;
            case ListenerForModelCalendar:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_LAST_DOCUMENTS_INFO_RESPONCE));
                break;
            case ListenerForModelGetFirmRequisites:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_FIRM_REQUISITES_RESPONCE));
                break;
            case ListenerForModelSaveFirmRequisites:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_SAVE_FIRM_REQUISITES_RESPONCE));
                break;
            case ListenerForModelContractor:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CONTRACTOR_RESPONCE));
                break;
            case ListenerForModelCreateBillDraft:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CREATE_BILL_DRAFT_RESPONCE));
                break;
            case ListenerForModelServicesCatalog:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_SERVICES_CATALOG_RESPONCE));
                break;
            case ListenerForModelDeleteBill:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_DELETE_BILL_RESPONCE));
                break;
            case ListenerForModelDeleteDocItem:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_DELETE_DOC_ITEM_RESPONCE));
                break;
            case ListenerForModelGetSettlementAccountOperations:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS_RESPONCE));
                break;
            case ListenerForModelGetCityList:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_CITY_LIST_RESPONCE));
                break;
            case ListenerForModelGetStreetList:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_STREET_LIST_RESPONCE));
                break;
            case ListenerForModelDocShare:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_DOC_SHARE_RESPONCE));
                break;
            case ListenerForModelShareFirmRequisites:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_SHARE_FIRM_REQUISITES_RESPONCE));
                break;
            case ListenerForModelSetPin:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_SET_PIN_RESPONCE));
                break;
            case ListenerForModelAuthByPin:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_AUTHENTICATE_BY_PIN_RESPONCE));
                break;
            case ListenerForModelContractorDelete:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_CONTRACTOR_DELETE_RESPONCE));
                break;
            case ListenerForModelGetAllBankStatement:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_ALL_BANK_STATEMENT_RESPONCE));
                break;
            case ListenerForModelStockGoodsCatalog:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_STOCK_GOODS_CATALOG_RESPONCE));
                break;
            case ListenerForModelGoodsCatalog:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GOODS_CATALOG_RESPONCE));
                break;
            case ListenerForModelDeleteSettlementAccount:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_DELETE_SETTLEMENT_ACCOUNT_RESPONCE));
                break;
            case ListenerForModelGetPostIndex:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_POST_INDEX_RESPONCE));
                break;
            case ListenerForModelDocumentSums:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_DOCUMENT_SUMS_RESPONCE));
                break;
            // This constant is a second field holding the same value as the one used for
            // ListenerForModelGetKayakoChat, so both types hear the same replies.
            case ListenerForModelGetKayakoLastMessages:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT_RESPONCE));
                break;
            // Same reply action as ListenerForModelGetSettlementAccountOperations, so both
            // operations types receive each operations reply.
            case ListenerForModelGetSettlementAccountFixedOperations:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS_RESPONCE));
                break;
            // This literal has the same value as the derived chats reply constant, so the plain
            // and fixed chats types share replies.
            case ListenerForModelGetKayakoFixedChats:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS_RESPOSE));
                break;
            case ListenerForModelSetBillStatus:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_SET_BILL_STATUS_RESPONCE));
                break;
            // Same reply action as ListenerForModelAccountWithBalance, so both balance types
            // decode every balance reply.
            case ListenerForModelGetSettlementAccountsWithBalanceBankScreen:
                LocalBroadcastManager.getInstance(context).registerReceiver(listener, new IntentFilter
                        (INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE_RESPONCE));
                break;
        }
    }

    /**
     * Takes listener out of the list filed under the current context's class name if it is there,
     * and unregisters it from LocalBroadcastManager in every case. A listener filed under another
     * key stays in that list but stops getting replies. The map must not be null here.
     */
    public void removeListener(ConnectivityListener listener) {
        if (Listeners.containsKey(context.getClass().getSimpleName())) {
            ArrayList<ConnectivityListener> listeners = Listeners.get(context.getClass().getSimpleName());
            if (listeners.contains(listener)) {
                listeners.remove(listener);
                // The put reuses a key that already exists, so it does not change the map's
                // structure while removeAllListeners is iterating over the key set.
                Listeners.put(context.getClass().getSimpleName(), listeners);
            }
        }
        // getInstance returns one manager per application, so this unregister works even if the
        // context has changed since the listener was registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
    }

    /**
     * A receiver bound to one listener type and one ModelReceiver. The type, passed to the base
     * class, decides both the reply action it is registered for and how its payload is decoded. As
     * an inner class, each instance holds a reference to the Connectivity instance that created
     * it.
     */
    public class ConnectivityListener extends ConnectivityBaseListener {
        /**
         * Gets onStart from OnStart when a matching request goes out, and onResponse with the
         * decoded reply, or with null when decoding fails.
         */
        private final ModelReceiver modelReceiver;

        public String getCode() {
            return code;
        }
        public ConnectivityListenerType getType() {
            return type;
        }

        /**
         * Package-private. addListenerWithType is the path in this class that both builds a
         * listener and registers it.
         */
        ConnectivityListener(ConnectivityListenerType type, ModelReceiver modelReceiver) {
            super(type);
            this.modelReceiver = modelReceiver;
        }

        /**
         * Decodes by the listener's own type, not by the incoming action, so each type of a shared
         * pair decodes the same bytes with the method its own case selects. A type with no case
         * returns without calling the receiver. LocalBroadcastManager delivers on the main thread,
         * so onResponse runs there too.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (type) {
                case ListenerForModelInit:
                    getModelInitFromIntent(intent);
                    break;
                case ListenerForModelAuthenticate:
                    getModelAuthenticateFromIntent(intent);
                    break;
                case ListenerForModelGetKayakoChats:
                    getModelGetKayakoChatsFromIntent(intent);
                    break;
                case ListenerForModelGetKayakoChat:
                    getModelGetKayakoChatFromIntent(intent);
                    break;
                case ListenerForModelCreateKayakoPost:
                    getModelCreateKayakoPostFromIntent(intent);
                    break;
                case ListenerForModelCreateKayakoChat:
                    getModelCreateKayakoChatFromIntent(intent);
                    break;
                case ListenerForModelCreateKayakoAttachment:
                    getModelCreateKayakoAttachmentFromIntent(intent);
                    break;
                case ListenerForModelFirmAccountInfo:
                    getModelFirmAccountInfo(intent);
                    break;
                case ListenerForModelCancel:
                    getModelCancel(intent);
                    break;
                case ListenerForModelRegistration:
                    getModelRegistration(intent);
                    break;
                case ListenerForModelGetContractors:
                    getModelContragents(intent);
                    break;
                case ListenerForModelContractorModify:
                    getModelModifyContragents(intent);
                    break;
                case ListenerForModelLogout:
                    getModelLogout(intent);
                    break;
                case ListenerForModelGetBillsMainScreen:
                    getModelBills(intent);
                    break;
                case ListenerForModelGetBill:
                    getModelBill(intent);
                    break;
                case ListenerForModelGetSettlementAccountsWithBalance:
                    getModelGetSettlementAccountsWithBalance(intent);
                    break;
                case ListenerForModelGetProjectsList:
                    getModelGetProjectsList(intent);
                    break;
                case ListenerForModelBanksList:
                    getModelBanksList(intent);
                    break;
                case ListenerForModelSaveSettlementAccount:
                    getModelSaveSettlementAccount(intent);
                    break;
                case ListenerForModelSaveBill:
                    getModelSaveBill(intent);
                    break;
                case ListenerForModelSaveDocItem:
                    getModelSaveDocItem(intent);
                    break;
                case ListenerForModelMeasureUnitsList:
                    getModelMeasureUnitsList(intent);
                    break;
                case ListenerForModelAccountWithBalance:
                    getModelAccountWithBalance(intent);
                    break;
                case ListenerForModelCalendar:
                    getModelLastDocumentsInfo(intent);
                    break;
                case ListenerForModelGetFirmRequisites:
                    getModelFirmRequisites(intent);
                    break;
                case ListenerForModelSaveFirmRequisites:
                    getModelSaveFirmRequisites(intent);
                    break;
                case ListenerForModelContractor:
                    getModelContractor(intent);
                    break;
                case ListenerForModelCreateBillDraft:
                    getModelCreateBillDraft(intent);
                    break;
                case ListenerForModelServicesCatalog:
                    getModelServicesCatalog(intent);
                    break;
                case ListenerForModelDeleteBill:
                    getModelDeleteBill(intent);
                    break;
                case ListenerForModelDeleteDocItem:
                    getModelDeleteDocItem(intent);
                    break;
                case ListenerForModelGetSettlementAccountOperations:
                    getModelGetSettlementAccountOperations(intent);
                    break;
                case ListenerForModelGetCityList:
                    getModelGetCityList(intent);
                    break;
                case ListenerForModelGetStreetList:
                    getModelGetStreetList(intent);
                    break;
                case ListenerForModelDocShare:
                    getModelDocShare(intent);
                    break;
                case ListenerForModelShareFirmRequisites:
                    getModelShareFirmRequisites(intent);
                    break;
                case ListenerForModelSetPin:
                    getModelSetPin(intent);
                    break;
                case ListenerForModelAuthByPin:
                    getModelAuthByPin(intent);
                    break;
                case ListenerForModelContractorDelete:
                    getModelContractorDelete(intent);
                    break;
                case ListenerForModelGetAllBankStatement:
                    getModelGetAllBankStatement(intent);
                    break;
                case ListenerForModelStockGoodsCatalog:
                    getModelStockGoodsCatalog(intent);
                    break;
                case ListenerForModelGoodsCatalog:
                    getModelGoodsCatalog(intent);
                    break;
                case ListenerForModelDeleteSettlementAccount:
                    getModelDeleteSettlementAccount(intent);
                    break;
                case ListenerForModelGetPostIndex:
                    getModelGetPostIndex(intent);
                    break;
                case ListenerForModelDocumentSums:
                    getModelDocumentSums(intent);
                    break;
                case ListenerForModelGetKayakoLastMessages:
                    getModelGetKayakoChatLastMessage(intent);
                    break;
                case ListenerForModelGetSettlementAccountFixedOperations:
                    getModelGetSettlementAccountFixedOperations(intent);
                    break;
                case ListenerForModelGetKayakoFixedChats:
                    getModelGetKayakoFixedChatsFromIntent(intent);
                    break;
                case ListenerForModelSetBillStatus:
                    getModelSetBillStatus(intent);
                    break;
                case ListenerForModelGetSettlementAccountsWithBalanceBankScreen:
                    getModelGetSettlementAccountWithBalanceBankScreen(intent);
                    break;
            }
        }
        /**
         * Reads the reply bytes from the "data" extra and decodes them as ModelLogout. A decoding
         * error is swallowed and onResponse gets null, so receivers must handle a null message.
         */
        private void getModelLogout(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelLogout modelData = null;
            try {
                modelData = Types.ModelLogout.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the init reply as ModelInit, the same message type the init request was sent as.
         * On InvalidProtocolBufferException the receiver gets null and nothing is logged.
         */
        private void getModelInitFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelInit modelData = null;
            try {
                modelData = Types.ModelInit.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelAuthenticate, the type of the builder the caller passed to
         * sendRequestAuthenticate. A failed parse reaches the receiver as null.
         */
        private void getModelAuthenticateFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelAuthenticate modelData = null;
            try {
                modelData = Types.ModelAuthenticate.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the chats reply as ModelGetKayakoChats. Because the fixed chats listeners share
         * this reply action, each such reply also runs the method below in those listeners.
         */
        private void getModelGetKayakoChatsFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetKayakoChats modelData = null;
            try {
                modelData = Types.ModelGetKayakoChats.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Identical decoding to the plain chats method. It is kept separate only because the fixed
         * chats type has its own case in onReceive.
         */
        private void getModelGetKayakoFixedChatsFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetKayakoChats modelData = null;
            try {
                modelData = Types.ModelGetKayakoChats.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes a single chat reply as ModelGetKayakoChat, and passes null on a parse failure.
         */
        private void getModelGetKayakoChatFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetKayakoChat modelData = null;
            try {
                modelData = Types.ModelGetKayakoChat.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the same message type as the single-chat method above. The two listener types
         * share a reply action, so both run on each such reply.
         */
        private void getModelGetKayakoChatLastMessage(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetKayakoChat modelData = null;
            try {
                modelData = Types.ModelGetKayakoChat.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the created post reply as ModelCreateKayakoPost, and passes null when the bytes
         * do not parse.
         */
        private void getModelCreateKayakoPostFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelCreateKayakoPost modelData = null;
            try {
                modelData = Types.ModelCreateKayakoPost.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelCreateKayakoChat. A parse error is dropped without a log, and the
         * receiver gets null.
         */
        private void getModelCreateKayakoChatFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelCreateKayakoChat modelData = null;
            try {
                modelData = Types.ModelCreateKayakoChat.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the reply to either attachment overload as ModelCreateKayakoAttachment; the
         * receiver cannot tell the overloads apart by listener type.
         */
        private void getModelCreateKayakoAttachmentFromIntent(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelCreateKayakoAttachment modelData = null;
            try {
                modelData = Types.ModelCreateKayakoAttachment.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelFirmAccountInfo, the message the firm account info request sent with
         * only a header.
         */
        private void getModelFirmAccountInfo(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelFirmAccountInfo modelData = null;
            try {
                modelData = Types.ModelFirmAccountInfo.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the cancel reply as ModelCancel. A failed parse passes null on without a log.
         */
        private void getModelCancel(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelCancel modelData = null;
            try {
                modelData = Types.ModelCancel.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelRegisterAccount, the type of the builder passed to
         * sendRequestRegistration.
         */
        private void getModelRegistration(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelRegisterAccount modelData = null;
            try {
                modelData = Types.ModelRegisterAccount.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Unlike the silent decoders above, this one prints the stack trace before passing null
         * on. Its reply serves both sendRequestShowAgents and sendRequestGetContractors.
         */
        private void getModelContragents(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetContractors getContractors = null;
            try {
                getContractors = Types.ModelGetContractors.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(getContractors);
        }
        /**
         * Decodes as ModelContractorModify, logs any parse error, and then passes the message or
         * null on.
         */
        private void getModelModifyContragents(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelContractorModify getModifyContractors = null;
            try {
                getModifyContractors = Types.ModelContractorModify.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(getModifyContractors);
        }
        /**
         * Decodes as ModelGetBills for replies to both sendRequestBills and
         * sendRequestBillsSomeItems, which share the request and reply actions.
         */
        private void getModelBills(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetBills modelData = null;
            try {
                modelData = Types.ModelGetBills.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }

        /**
         * Decodes as ModelGetSettlementAccountsWithBalance, the same type
         * getModelAccountWithBalance uses, since both types listen on one reply action.
         */
        private void getModelGetSettlementAccountWithBalanceBankScreen(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetSettlementAccountsWithBalance modelData = null;
            try {
                modelData = Types.ModelGetSettlementAccountsWithBalance.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the single bill reply as ModelGetBill. On a parse failure the receiver gets null
         * silently.
         */
        private void getModelBill(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetBill modelData = null;
            try {
                modelData = Types.ModelGetBill.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetSettlementAccounts, matching what
         * sendRequestSettlementAccountsWithBalance sends, whatever this method's name suggests.
         */
        private void getModelGetSettlementAccountsWithBalance(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetSettlementAccounts modelData = null;
            try {
                modelData = Types.ModelGetSettlementAccounts.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the first page of projects as ModelGetProjectsList, and passes null when parsing
         * fails.
         */
        private void getModelGetProjectsList(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetProjectsList modelData = null;
            try {
                modelData = Types.ModelGetProjectsList.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes banks replies from both bank list requests as ModelBanksList.
         */
        private void getModelBanksList(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelBanksList modelData = null;
            try {
                modelData = Types.ModelBanksList.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelSaveSettlementAccount and logs a parse error before passing null.
         */
        private void getModelSaveSettlementAccount(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelSaveSettlementAccount modelData = null;
            try {
                modelData = Types.ModelSaveSettlementAccount.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the save reply as ModelSaveBill. A parse error is printed, and the receiver gets
         * null.
         */
        private void getModelSaveBill(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelSaveBill modelData = null;
            try {
                modelData = Types.ModelSaveBill.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelSaveDocItem, with the same print-then-null handling of bad bytes.
         */
        private void getModelSaveDocItem(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelSaveDocItem modelData = null;
            try {
                modelData = Types.ModelSaveDocItem.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelMeasureUnitsList for both the searching and the paging form of the
         * request.
         */
        private void getModelMeasureUnitsList(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelMeasureUnitsList modelData = null;
            try {
                modelData = Types.ModelMeasureUnitsList.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetSettlementAccountsWithBalance. Replies to the main screen and bank
         * screen requests both arrive here, since they share the reply action.
         */
        private void getModelAccountWithBalance(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetSettlementAccountsWithBalance modelData = null;
            try {
                modelData = Types.ModelGetSettlementAccountsWithBalance.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetLastDocumentsInfo for listeners of ListenerForModelCalendar.
         */
        private void getModelLastDocumentsInfo(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetLastDocumentsInfo modelData = null;
            try {
                modelData = Types.ModelGetLastDocumentsInfo.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetFirmRequisites, and passes null silently if the bytes do not parse.
         */
        private void getModelFirmRequisites(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelGetFirmRequisites modelData = null;
            try {
                modelData = Types.ModelGetFirmRequisites.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the save reply as ModelSaveFirmRequisites. A parse failure is not logged.
         */
        private void getModelSaveFirmRequisites(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelSaveFirmRequisites modelData = null;
            try {
                modelData = Types.ModelSaveFirmRequisites.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes a single contractor reply as ModelContractor.
         */
        private void getModelContractor(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelContractor modelData = null;
            try {
                modelData = Types.ModelContractor.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelCreateBillDraft. This is the last decoder that drops parse errors
         * without printing them; the rest below print.
         */
        private void getModelCreateBillDraft(Intent intent) {
            byte[] byteArrayExtra = intent.getByteArrayExtra("data");
            Types.ModelCreateBillDraft modelData = null;
            try {
                modelData = Types.ModelCreateBillDraft.parseFrom(byteArrayExtra);
            } catch (InvalidProtocolBufferException e) {
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes one page of the services catalog as ModelServicesCatalog.
         */
        private void getModelServicesCatalog(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelServicesCatalog modelData = null;
            try {
                modelData = Types.ModelServicesCatalog.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the delete reply as ModelDeleteBill, printing any parse error first.
         */
        private void getModelDeleteBill(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelDeleteBill modelData = null;
            try {
                modelData = Types.ModelDeleteBill.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelDeleteDocItem, with the parse error printed and null passed on.
         */
        private void getModelDeleteDocItem(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelDeleteDocItem modelData = null;
            try {
                modelData = Types.ModelDeleteDocItem.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetSettlementAccountOperations. The fixed operations listeners decode
         * the same reply with the method below.
         */
        private void getModelGetSettlementAccountOperations(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetSettlementAccountOperations modelData = null;
            try {
                modelData = Types.ModelGetSettlementAccountOperations.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Same decoding as the method above, kept as a separate case for
         * ListenerForModelGetSettlementAccountFixedOperations.
         */
        private void getModelGetSettlementAccountFixedOperations(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetSettlementAccountOperations modelData = null;
            try {
                modelData = Types.ModelGetSettlementAccountOperations.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the city list reply as ModelGetCityList.
         */
        private void getModelGetCityList(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetCityList modelData = null;
            try {
                modelData = Types.ModelGetCityList.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the street list reply as ModelGetStreetList.
         */
        private void getModelGetStreetList(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetStreetList modelData = null;
            try {
                modelData = Types.ModelGetStreetList.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the share reply as ModelDocShare.
         */
        private void getModelDocShare(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelDocShare modelData = null;
            try {
                modelData = Types.ModelDocShare.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelShareFirmRequisites, printing a parse error before passing null.
         */
        private void getModelShareFirmRequisites(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelShareFirmRequisites modelData = null;
            try {
                modelData = Types.ModelShareFirmRequisites.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the set pin reply as ModelSetPin.
         */
        private void getModelSetPin(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelSetPin modelData = null;
            try {
                modelData = Types.ModelSetPin.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelAuthenticateByPin for listeners of ListenerForModelAuthByPin.
         */
        private void getModelAuthByPin(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelAuthenticateByPin modelData = null;
            try {
                modelData = Types.ModelAuthenticateByPin.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the delete reply as ModelContractorDelete.
         */
        private void getModelContractorDelete(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelContractorDelete modelData = null;
            try {
                modelData = Types.ModelContractorDelete.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes as ModelGetAllBankStatement.
         */
        private void getModelGetAllBankStatement(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetAllBankStatement modelData = null;
            try {
                modelData = Types.ModelGetAllBankStatement.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes one page of the stock goods catalog as ModelStockGoodsCatalog.
         */
        private void getModelStockGoodsCatalog(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelStockGoodsCatalog modelData = null;
            try {
                modelData = Types.ModelStockGoodsCatalog.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the delete reply as ModelDeleteSettlementAccount.
         */
        private void getModelDeleteSettlementAccount(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelDeleteSettlementAccount modelData = null;
            try {
                modelData = Types.ModelDeleteSettlementAccount.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes one page of the goods catalog as ModelGoodsCatalog.
         */
        private void getModelGoodsCatalog(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGoodsCatalog modelData = null;
            try {
                modelData = Types.ModelGoodsCatalog.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the post index reply as ModelGetPostIndex.
         */
        private void getModelGetPostIndex(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelGetPostIndex modelData = null;
            try {
                modelData = Types.ModelGetPostIndex.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
        /**
         * Decodes the document sums reply as ModelDocumentSums.
         */
        private void getModelDocumentSums(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelDocumentSums modelData = null;
            try {
                modelData = Types.ModelDocumentSums.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }

        /**
         * Decodes the status change reply as ModelSetBillStatus, printing any parse error before
         * the receiver gets null.
         */
        private void getModelSetBillStatus(Intent intent) {
            byte[] binaryBuffer = intent.getByteArrayExtra("data");
            Types.ModelSetBillStatus modelData = null;
            try {
                modelData = Types.ModelSetBillStatus.parseFrom(binaryBuffer);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            modelReceiver.onResponse(modelData);
        }
    }
    /**
     * Request action strings begin here. Each is a plain literal that the matching send method
     * puts on its Intent, and most of the reply actions below are derived from them.
     */
    private static final String INTENT_RECEIVER_MODEL_INIT = "ConnectivityGetModelInit";
    /**
     * Used by both chats request methods, which differ only in count and listener type.
     */
    private static final String INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS = "ConnectivityGetModelGetKayakoChats";
    private static final String INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT = "ConnectivityGetModelGetKayakoChat";
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_POST = "ConnectivityGetModelCreateKayakoPost";
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_CHAT = "ConnectivityGetModelCreateKayakoChat";
    /**
     * Used by both attachment overloads.
     */
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT = "ConnectivityGetModelCreateKayakoAttachment";
    private static final String INTENT_RECEIVER_MODEl_AUTHENTICATE = "ConnectivityGetModelAuthenticate";
    private static final String INTENT_RECEIVER_MODEL_FIRM_ACCOUNT_INFO = "ConnectivityGetModelFirmAccountInfo";
    private static final String INTENT_RECEIVER_MODEl_LOGOUT = "ConnectivityGetModelLogout";
    private static final String INTENT_RECEIVER_MODEl_CANCEL = "ConnectivityGetModelCancel";
    private static final String INTENT_RECEIVER_MODEl_REGISTRATION = "ConnectivityGetModelRegisterAccount";
    /**
     * Used by both sendRequestShowAgents and sendRequestGetContractors.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_CONTRACTORS = "ConnectivityGetModelGetContractors";
    private static final String INTENT_RECEIVER_MODEl_MODIFY_CONTRAGENT = "ConnectivityGetModelContractorModify";
    private static final String INTENT_RECEIVER_MODEL_GET_PROJECTS_LIST = "ConnectivityGetModelGetProjectsList";
    /**
     * Shared by sendRequestBills and sendRequestBillsSomeItems.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_BILLS = "ConnectivityGetModelGetBills";
    private static final String INTENT_RECEIVER_MODEl_GET_BILL = "ConnectivityGetModelGetBill";
    /**
     * Shared by the paged and the fixed bank list requests.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_BANKS_LIST = "ConnectivityGetModelBanksList";
    private static final String INTENT_RECEIVER_MODEl_CREATE_BILL_DRAFT = "ConnectivityGetModelCreateBillDraft";
    /**
     * Shared by the plain and the fixed settlement operations requests.
     */
    private static final String INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS = "ConnectivityGetModelGetSettlementAccountOperations";
    /**
     * The value ends in "GetSettlementAccounts" with no balance suffix, so it is a different
     * action from INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE below.
     */
    private static final String INTENT_RECEIVER_MODEl_GET_SETTLEMENT_ACCOUNTS_WITH_BALANCE = "ConnectivityGetModelGetSettlementAccounts";
    private static final String INTENT_RECEIVER_MODEL_SAVE_SETTLEMENT_ACCOUNT = "ConnectivityGetModelSaveSettlementAccount";
    private static final String INTENT_RECEIVER_MODEl_GET_FIRM_REQUISITES = "ConnectivityGetModelGetFirmRequisites";
    private static final String INTENT_RECEIVER_MODEl_SAVE_FIRM_REQUISITES = "ConnectivityGetModelSaveFirmRequisites";
    private static final String INTENT_RECEIVER_MODEL_SAVE_BILL = "ConnectivityGetModelSaveBill";
    private static final String INTENT_RECEIVER_MODEl_LAST_DOCUMENTS_INFO = "ConnectivityGetModelGetLastDocumentsInfo";
    private static final String INTENT_RECEIVER_MODEL_MEASURE_UNITS_LIST = "ConnectivityGetModelMeasureUnitsList";
    private static final String INTENT_RECEIVER_MODEL_SAVE_DOC_ITEM = "ConnectivityGetModelSaveDocItem";
    /**
     * Shared by the main screen and bank screen balance requests.
     */
    private static final String INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE = "ConnectivityGetModelGetSettlementAccountsWithBalance";
    private static final String INTENT_RECEIVER_MODEl_CONTRACTOR = "ConnectivityGetModelContractor";
    private static final String INTENT_RECEIVER_MODEL_SERVICES_CATALOG = "ConnectivityGetModelServicesCatalog";
    private static final String INTENT_RECEIVER_MODEl_DELETE_SETTLEMENT_ACCOUNT = "ConnectivityGetModelDeleteSettlementAccount";
    private static final String INTENT_RECEIVER_MODEl_GOODS_CATALOG = "ConnectivityGetModelGoodsCatalog";
    private static final String INTENT_RECEIVER_MODEl_DELETE_DOC_ITEM = "ConnectivityGetModelDeleteDocItem";
    private static final String INTENT_RECEIVER_MODEl_GET_CITY_LIST = "ConnectivityGetModelGetCityList";
    private static final String INTENT_RECEIVER_MODEl_GET_STREET_LIST = "ConnectivityGetModelGetStreetList";
    private static final String INTENT_RECEIVER_MODEl_DOC_SHARE = "ConnectivityGetModelDocShare";
    private static final String INTENT_RECEIVER_MODEL_SHARE_FIRM_REQUISITES = "ConnectivityGetModelShareFirmRequisites";
    private static final String INTENT_RECEIVER_MODEl_SET_PIN = "ConnectivityGetModelSetPin";
    private static final String INTENT_RECEIVER_MODEl_AUTHENTICATE_BY_PIN = "ConnectivityGetModelAuthenticateByPin";
    private static final String INTENT_RECEIVER_MODEl_CONTRACTOR_DELETE = "ConnectivityGetModelContractorDelete";
    private static final String INTENT_RECEIVER_MODEl_GET_ALL_BANK_STATEMENT = "ConnectivityGetModelGetAllBankStatement";
    private static final String INTENT_RECEIVER_MODEl_STOCK_GOODS_CATALOG = "ConnectivityGetModelStockGoodsCatalog";
    private static final String INTENT_RECEIVER_MODEL_SET_BILL_STATUS = "ConnectivityGetModelSetBillStatus";
    private static final String INTENT_RECEIVER_MODEl_GET_POST_INDEX = "ConnectivityGetModelGetPostIndex";
    private static final String INTENT_RECEIVER_MODEL_DELETE_BILL = "ConnectivityGetModelDeleteBill";
    private static final String INTENT_RECEIVER_MODEL_DOCUMENT_SUMS = "ConnectivityGetModelDocumentSums";

    // Response actions: the leading "ConnectivityGet" of a request action becomes "ConnectivityPut"
    private static final String INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS_RESPOSE = "ConnectivityPutModelGetKayakoChats";
    /**
     * replace swaps every "Get" and replaceFirst only the first. For
     * "ConnectivityGetModelCreateBillDraft" both give "ConnectivityPutModelCreateBillDraft"
     * because there is one "Get". Strings with a second "Get", such as
     * "ConnectivityGetModelGetBills", use replaceFirst and give "ConnectivityPutModelGetBills",
     * where replace would give "ConnectivityPutModelPutBills".
     */
    private static final String INTENT_RECEIVER_MODEl_CREATE_BILL_DRAFT_RESPONCE = INTENT_RECEIVER_MODEl_CREATE_BILL_DRAFT
            .replace("Get", "Put");
    /**
     * "ConnectivityGetModelGetPostIndex" has two "Get"s, so replaceFirst keeps the inner one and
     * the reply is "ConnectivityPutModelGetPostIndex".
     */
    private static final String INTENT_RECEIVER_MODEl_GET_POST_INDEX_RESPONCE =
            INTENT_RECEIVER_MODEl_GET_POST_INDEX.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_DELETE_BILL_RESPONCE = INTENT_RECEIVER_MODEL_DELETE_BILL.replace
            ("Get", "Put");
    /**
     * Values built with replace are computed when the class initializes and are not constant
     * expressions, so they cannot serve as case labels in a switch on strings.
     */
    private static final String INTENT_RECEIVER_MODEL_DOCUMENT_SUMS_RESPONCE = INTENT_RECEIVER_MODEL_DOCUMENT_SUMS
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_DELETE_DOC_ITEM_RESPONCE = INTENT_RECEIVER_MODEl_DELETE_DOC_ITEM
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_SERVICES_CATALOG_RESPONCE = INTENT_RECEIVER_MODEL_SERVICES_CATALOG
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_CONTRACTOR_RESPONCE = INTENT_RECEIVER_MODEl_CONTRACTOR.replace
            ("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_SAVE_FIRM_REQUISITES_RESPONCE =
            INTENT_RECEIVER_MODEl_SAVE_FIRM_REQUISITES.replace("Get", "Put");
    /**
     * replaceFirst keeps the inner "Get" and gives "ConnectivityPutModelGetFirmRequisites".
     */
    private static final String INTENT_RECEIVER_MODEl_GET_FIRM_REQUISITES_RESPONCE =
            INTENT_RECEIVER_MODEl_GET_FIRM_REQUISITES.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_LAST_DOCUMENTS_INFO_RESPONCE =
            INTENT_RECEIVER_MODEl_LAST_DOCUMENTS_INFO.replaceFirst("Get", "Put");
    /**
     * Same value as INTENT_RECEIVER_MODEL_GET_KAYAKO_CHAT_RESPONCE below. The two constants let
     * the single-chat and last-messages types register for one action.
     */
    private static final String INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT_RESPONCE = INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT
            .replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_FIRM_ACCOUNT_INFO_RESPONCE =
            INTENT_RECEIVER_MODEL_FIRM_ACCOUNT_INFO
                    .replace("Get", "Put");
    /**
     * Written as a literal, yet equal to what the Get to Put swap of
     * "ConnectivityGetModelAuthenticate" would give.
     */
    private static final String INTENT_RECEIVER_MODEl_AUTHENTICATE_RESPONCE = "ConnectivityPutModelAuthenticate";
    /**
     * A literal equal to the swapped form of "ConnectivityGetModelInit".
     */
    private static final String INTENT_RECEIVER_MODEL_INIT_RESPONCE = "ConnectivityPutModelInit";
    private static final String INTENT_RECEIVER_MODEl_MODIFY_CONTRAGENT_RESPONCE = INTENT_RECEIVER_MODEl_MODIFY_CONTRAGENT.replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_POST_RESPONCE = INTENT_RECEIVER_MODEl_CREATE_KAYAKO_POST.replace("Get", "Put");
    /**
     * Gives "ConnectivityPutModelGetKayakoChats", the same value as the literal chats reply
     * constant above.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_KAYAKO_CHATS_RESPONCE = INTENT_RECEIVER_MODEl_GET_KAYAKO_CHATS.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_GET_KAYAKO_CHAT_RESPONCE = INTENT_RECEIVER_MODEl_GET_KAYAKO_CHAT.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_LOGOUT_RESPONCE = INTENT_RECEIVER_MODEl_LOGOUT.replace("Get",
            "Put");
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT_RESPONCE =
            INTENT_RECEIVER_MODEl_CREATE_KAYAKO_ATTACHMENT
                    .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_CANCEl_RESPONCE = INTENT_RECEIVER_MODEl_CANCEL.replace("Get",
            "Put");
    private static final String INTENT_RECEIVER_MODEl_CREATE_KAYAKO_CHAT_RESPONCE = INTENT_RECEIVER_MODEl_CREATE_KAYAKO_CHAT.replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_REGISTRATION_RESPONCE = INTENT_RECEIVER_MODEl_REGISTRATION.replace("Get", "Put");
    /**
     * From "ConnectivityGetModelGetContractors" this gives "ConnectivityPutModelGetContractors",
     * which both contractor list requests listen on.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_CONTRACTORS_RESPONSE = INTENT_RECEIVER_MODEL_GET_CONTRACTORS.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_GET_BILLS_RESPONCE = INTENT_RECEIVER_MODEL_GET_BILLS.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_GET_BILL_RESPONCE = INTENT_RECEIVER_MODEl_GET_BILL.replaceFirst("Get", "Put");
    /**
     * From "ConnectivityGetModelGetSettlementAccounts" this gives
     * "ConnectivityPutModelGetSettlementAccounts", the reply action for
     * ListenerForModelGetSettlementAccountsWithBalance.
     */
    private static final String INTENT_RECEIVER_MODEL_GET_SETTLEMENT_ACCOUNTS_RESPONCE = INTENT_RECEIVER_MODEl_GET_SETTLEMENT_ACCOUNTS_WITH_BALANCE.replaceFirst("Get", "Put");
    /**
     * Gives "ConnectivityPutModelGetSettlementAccountsWithBalance", which both balance listener
     * types register for.
     */
    private static final String INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE_RESPONCE = INTENT_RECEIVER_MODEL_ACCOUNT_WITH_BALANCE.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_GET_PROJECTS_LIST_RESPONCE = INTENT_RECEIVER_MODEL_GET_PROJECTS_LIST.replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_GET_BANKS_LIST_RESPONCE = INTENT_RECEIVER_MODEL_GET_BANKS_LIST.replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_SAVE_SETTLEMENT_ACCOUNT_RESPONCE = INTENT_RECEIVER_MODEL_SAVE_SETTLEMENT_ACCOUNT.replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_SAVE_BILL_RESPONCE = INTENT_RECEIVER_MODEL_SAVE_BILL.replace("Get",
            "Put");
    private static final String INTENT_RECEIVER_MODEL_MEASURE_UNITS_LIST_RESPONCE =
            INTENT_RECEIVER_MODEL_MEASURE_UNITS_LIST
                    .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEL_SAVE_DOC_ITEM_RESPONCE = INTENT_RECEIVER_MODEL_SAVE_DOC_ITEM.replace("Get", "Put");
    /**
     * One reply action for both operations listener types.
     */
    private static final String INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS_RESPONCE = INTENT_RECEIVER_MODEl_SETTLEMENT_ACCOUNT_OPERATIONS
            .replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_GET_CITY_LIST_RESPONCE = INTENT_RECEIVER_MODEl_GET_CITY_LIST
            .replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_GET_STREET_LIST_RESPONCE = INTENT_RECEIVER_MODEl_GET_STREET_LIST
            .replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_DOC_SHARE_RESPONCE = INTENT_RECEIVER_MODEl_DOC_SHARE
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_SHARE_FIRM_REQUISITES_RESPONCE =
            INTENT_RECEIVER_MODEL_SHARE_FIRM_REQUISITES
                    .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_SET_PIN_RESPONCE = INTENT_RECEIVER_MODEl_SET_PIN
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_AUTHENTICATE_BY_PIN_RESPONCE =
            INTENT_RECEIVER_MODEl_AUTHENTICATE_BY_PIN
                    .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_CONTRACTOR_DELETE_RESPONCE =
            INTENT_RECEIVER_MODEl_CONTRACTOR_DELETE.replace
                    ("Get", "Put");
    /**
     * replaceFirst keeps the inner "Get" of "ConnectivityGetModelGetAllBankStatement".
     */
    private static final String INTENT_RECEIVER_MODEl_GET_ALL_BANK_STATEMENT_RESPONCE =
            INTENT_RECEIVER_MODEl_GET_ALL_BANK_STATEMENT
                    .replaceFirst("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_STOCK_GOODS_CATALOG_RESPONCE =
            INTENT_RECEIVER_MODEl_STOCK_GOODS_CATALOG
                    .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_GOODS_CATALOG_RESPONCE = INTENT_RECEIVER_MODEl_GOODS_CATALOG
            .replace("Get", "Put");
    private static final String INTENT_RECEIVER_MODEl_DELETE_SETTLEMENT_ACCOUNT_RESPONCE =
            INTENT_RECEIVER_MODEl_DELETE_SETTLEMENT_ACCOUNT
                    .replace("Get", "Put");
    /**
     * "ConnectivityGetModelSetBillStatus" has a single "Get", so replace gives
     * "ConnectivityPutModelSetBillStatus".
     */
    private static final String INTENT_RECEIVER_MODEL_SET_BILL_STATUS_RESPONCE = INTENT_RECEIVER_MODEL_SET_BILL_STATUS.replace("Get", "Put");

}
