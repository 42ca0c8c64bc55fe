/*
 * Stand-in for the managed business-logic (BL) side of the app, which in the product runs in the
 * Mono runtime and talks to the firm's server. It plays that part in process: it creates the
 * newest Java peer of the managed broadcast receiver, registers it for every request action
 * ("ConnectivityGet" + message name), and answers each request on "ConnectivityPut" + message name
 * with the same message type, filled in from its in-memory Store. Handlers per area live beside
 * this file; a request with no handler is answered with an error in its ResponseHeader.
 */
package org.evrania.bl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.protobuf.Message;

import org.evrania.ui.connectivitylayer.Types;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import md58102d79350da0478a735af1dad773798.ConnectivityAndroidEventsController_ConnectivityListener;

public final class BusinessLogic {

    static final String REQUEST = "ConnectivityGet";
    static final String RESPONSE = "ConnectivityPut";
    /** Time the answer takes to come back. */
    static final long LATENCY_MILLIS = 100;
    /** Code answered for a request that the stand-in does not serve. */
    static final int NOT_SERVED = 10000;
    /** Code answered for an id that the store does not hold, or input it cannot take. */
    static final int NOT_FOUND = 10101;
    /** Code answered when nobody is signed in. */
    static final int NOT_SIGNED_IN = 30201;

    /** Answers one request message with the message to send back. */
    public interface Handler<T extends Message> {
        Message handle(T request, Store store);
    }

    private static BusinessLogic instance;

    private final Context application;
    private final Store store;
    private final BroadcastReceiver peer;
    private final Map<String, Handler<Message>> handlers = new HashMap<>();

    private BusinessLogic(Context application) throws Throwable {
        this.application = application;
        this.store = Store.load();
        this.peer = new ConnectivityAndroidEventsController_ConnectivityListener();
        SessionHandlers.register(this);
        ContractorHandlers.register(this);
        BankHandlers.register(this);
        RequisitesHandlers.register(this);
        BillHandlers.register(this);
        ChatHandlers.register(this);
        IntentFilter filter = new IntentFilter();
        for (Class<?> type : Types.class.getDeclaredClasses()) {
            if (type.getSimpleName().startsWith("Model") && Message.class.isAssignableFrom(type)) {
                filter.addAction(REQUEST + type.getSimpleName());
            }
        }
        LocalBroadcastManager.getInstance(application).registerReceiver(peer, filter);
    }

    /**
     * What the managed side does when the app starts: one BL per application, kept while the
     * application lives, so that a restarted screen finds the same session and data.
     */
    public static synchronized BusinessLogic start(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            if (instance != null) {
                LocalBroadcastManager.getInstance(instance.application).unregisterReceiver(instance.peer);
            }
            try {
                instance = new BusinessLogic(application);
            } catch (Throwable e) {
                throw new IllegalStateException("business logic did not start", e);
            }
        }
        return instance;
    }

    public static BusinessLogic get() {
        return instance;
    }

    public Store store() {
        return store;
    }

    @SuppressWarnings("unchecked")
    <T extends Message> void on(Class<T> type, Handler<T> handler) {
        handlers.put(type.getSimpleName(), (Handler<Message>) handler);
    }

    /** The managed n_onReceive of the peer: parse, handle, answer. */
    void receive(Intent intent) {
        String name = intent.getAction().substring(REQUEST.length());
        Message answer;
        try {
            Class<?> type = Class.forName(Types.class.getName() + "$" + name);
            Method parse = type.getMethod("parseFrom", byte[].class);
            Message request = (Message) parse.invoke(null, (Object) intent.getByteArrayExtra("data"));
            Handler<Message> handler = handlers.get(name);
            answer = handler != null ? handler.handle(request, store)
                    : error(request.newBuilderForType(), NOT_SERVED, "Запрос не обслуживается: " + name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        final Intent response = new Intent(RESPONSE + name);
        response.putExtra("data", answer.toByteArray());
        // The answer comes back a moment later, as from the firm's server, not within the request.
        new android.os.Handler(Looper.getMainLooper()).postDelayed(
                () -> LocalBroadcastManager.getInstance(application).sendBroadcast(response), LATENCY_MILLIS);
    }

    /** The error answer to a request that needs a signed-in user. */
    static Message notSignedIn(Message request) {
        return error(request.toBuilder(), NOT_SIGNED_IN, "Вы не авторизованы");
    }

    /** The answer with the given error in its ResponseHeader. */
    static Message error(Message.Builder answer, int code, String description) {
        Types.ResponseHeader header = Types.ResponseHeader.newBuilder()
                .setErrorCode(code).setErrorDescription(description).build();
        answer.setField(answer.getDescriptorForType().findFieldByName("responseHeader"), header);
        return answer.build();
    }
}
