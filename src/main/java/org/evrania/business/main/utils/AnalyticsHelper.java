/*
 * Reports user actions to two analytics backends: Firebase Analytics through the instance
 * MDApplication exposes, and Yandex Metrica through its static reportEvent. The actions come in
 * two groups. Paired ...AtGoogle and ...AtYandex methods each reach one backend, so callers must
 * invoke both. The ...EventAnalytics methods send to both backends in one call. Each method builds
 * a fresh Bundle or map, so calls share no state. The paired methods also attach the login that
 * PreferencesHelper holds at call time, under "UserLogin".
 */
package org.evrania.business.main.utils;

import android.os.Bundle;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.evrania.business.main.app.MDApplication;
import org.evrania.business.main.models.data.PreferencesHelper;

/**
 * Класс реализовывающий аналитику
 */

public class AnalyticsHelper {

    /**
     * Fixed key and value put into every Firebase bundle in this class; none of the Yandex maps
     * receive them.
     */
    private final static String KEY_ID_FIREBASE = "ID";
    private final static String VALUE_FIREBASE = "YOUR_ANALYTICS_TRACKING_ID";

    /**
     * Sends "event_by_bill_status" to Firebase with the status string as given and the login
     * PreferencesHelper holds at the moment of the call.
     */
    public static void billStatusEventAtGoogle(String UserBillStatus) {

        Bundle bundleCurrentBillEvent = new Bundle();
        bundleCurrentBillEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        bundleCurrentBillEvent.putString("UserBillStatus", UserBillStatus);
        bundleCurrentBillEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent("event_by_bill_status", bundleCurrentBillEvent);

    }

    public static void billStatusEventAtYandex(String UserBillStatus) {
        // ConcurrentHashMap rejects null values, so a null status or a null stored login makes put
        // throw NullPointerException and no Yandex event is sent.
        Map<String, Object> attributesCurrentBillEvent = new ConcurrentHashMap<>();
        attributesCurrentBillEvent.put("UserBillStatus", UserBillStatus);
        attributesCurrentBillEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent("event_by_bill_status", attributesCurrentBillEvent);

    }

    /**
     * The two flags are stored as booleans, e.g. good=true and service=false arrive as Good=true
     * and Service=false on the "event_by_save_bill" event.
     */
    public static void billSaveEventAtGoogle(boolean good, boolean service) {

        Bundle bundleCurrentBillEvent = new Bundle();
        bundleCurrentBillEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        bundleCurrentBillEvent.putBoolean("Good", good);
        bundleCurrentBillEvent.putBoolean("Service", service);
        bundleCurrentBillEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent("event_by_save_bill", bundleCurrentBillEvent);

    }

    public static void billSaveEventAtYandex(boolean good, boolean service) {
        Map<String, Object> attributesCurrentBillEvent = new ConcurrentHashMap<>();
        // The flags are autoboxed to Boolean, so they keep their type in the attribute map under
        // the same keys as the Firebase variant.
        attributesCurrentBillEvent.put("Good", good);
        attributesCurrentBillEvent.put("Service", service);
        attributesCurrentBillEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent("event_by_save_bill", attributesCurrentBillEvent);

    }

    /**
     * Records the outcome of an email send attempt, true or false, under the key "Email is sent".
     */
    public static void billSendEmailEventAtGoogle(boolean isSent) {

        Bundle bundleCurrentEmailEvent = new Bundle();
        bundleCurrentEmailEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        bundleCurrentEmailEvent.putBoolean("Email is sent", isSent);
        bundleCurrentEmailEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent("event_by_send_email", bundleCurrentEmailEvent);

    }

    public static void billSendEmailEventAtYandex(boolean isSent) {
        Map<String, Object> attributesCurrentEmailEvent = new ConcurrentHashMap<>();
        attributesCurrentEmailEvent.put("Email is sent", isSent);
        attributesCurrentEmailEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent("event_by_send_email", attributesCurrentEmailEvent);

    }

    /**
     * Firebase gets this action as event "content" with key "Contragent_is_created".
     * createContragentEventAtYandex uses "event_create_contragent" and a spaced key, so the two
     * backends record the action under different names.
     */
    public static void createContragentEventAtGoogle() {

        Bundle bundleCurrentContragentEvent = new Bundle();
        bundleCurrentContragentEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        // Only the key's presence matters; its value is an empty string.
        bundleCurrentContragentEvent.putString("Contragent_is_created", "");
        bundleCurrentContragentEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent("content", bundleCurrentContragentEvent);

    }

    public static void createContragentEventAtYandex() {
        Map<String, Object> attributesCurrentContragentEvent = new ConcurrentHashMap<>();
        attributesCurrentContragentEvent.put("Contragent is created", "");
        attributesCurrentContragentEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent("event_create_contragent", attributesCurrentContragentEvent);
    }

    /**
     * Firebase receives "event_send_chat_message"; the Yandex counterpart reports the same action
     * as "Current event send chat message".
     */
    public static void sendMessageChatEventAtGoogle() {

        Bundle bundleCurrentSendMessageEvent = new Bundle();
        bundleCurrentSendMessageEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        bundleCurrentSendMessageEvent.putString("Message is sent", "");
        bundleCurrentSendMessageEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent("event_send_chat_message", bundleCurrentSendMessageEvent);
    }

    public static void sendMessageChatEventAtYandex() {
        Map<String, Object> attributesCurrentSendMessageEvent = new ConcurrentHashMap<>();
        attributesCurrentSendMessageEvent.put("Message is sent", "");
        attributesCurrentSendMessageEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent("Current event send chat message", attributesCurrentSendMessageEvent);
    }

    /**
     * isLogout chooses both the marker key and the event name: true gives "User is logout" with
     * "Current event logout", and false gives the login pair.
     */
    public static void logoutLoginEventAtGoogle(boolean isLogout) {

        Bundle bundleCurrentLoginEvent = new Bundle();
        bundleCurrentLoginEvent.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        String logEventMessage;

        if (isLogout) {
            bundleCurrentLoginEvent.putString("User is logout", "");
            logEventMessage = "Current event logout";
        } else {
            bundleCurrentLoginEvent.putString("User is login", "");
            logEventMessage = "Current event login";
        }

        // The login is read at call time, so the value sent depends on whether the caller logs
        // this before or after the stored login changes.
        bundleCurrentLoginEvent.putString("UserLogin", PreferencesHelper.getLogin());
        MDApplication.getFirebaseAnalytics().logEvent(logEventMessage, bundleCurrentLoginEvent);
    }

    /**
     * Uses the same branching, keys and event names as logoutLoginEventAtGoogle, but adds no ID
     * pair.
     */
    public static void logoutLoginEventAtYandex(boolean isLogout) {
        Map<String, Object> attributesCurrentLoginEvent = new ConcurrentHashMap<>();
        String logEventMessage;
        if (isLogout) {
            attributesCurrentLoginEvent.put("User is logout", "");
            logEventMessage = "Current event logout";
        } else {
            attributesCurrentLoginEvent.put("User is login", "");
            logEventMessage = "Current event login";
        }
        attributesCurrentLoginEvent.put("UserLogin", PreferencesHelper.getLogin());
        YandexMetrica.reportEvent(logEventMessage, attributesCurrentLoginEvent);
    }

    /**
     * Sends one event to both backends from a single call, with the same name and one key whose
     * value is " is created" (leading space). Unlike the paired methods, it attaches no login.
     */
    public static void createBillEventAnalytics() {

        // A plain HashMap is enough here because every value put into it is a non-null literal.
        Map<String, Object> attributesYandexBundle = new HashMap<>();
        Bundle attributesGoogleBundle = new Bundle();
        String msg = "event_create_bill";
        attributesGoogleBundle.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        attributesGoogleBundle.putString("Bill", " is created");
        attributesYandexBundle.put("Bill", " is created");
        // Firebase is called first, so an exception thrown there would skip the Yandex report.
        MDApplication.getFirebaseAnalytics().logEvent(msg, attributesGoogleBundle);
        YandexMetrica.reportEvent(msg, attributesYandexBundle);

    }

    /**
     * Follows createBillEventAnalytics step for step; only the event name and key differ.
     */
    public static void createContractInBillEventAnalytics() {

        Map<String, Object> attributesYandexBundle = new HashMap<>();
        Bundle attributesGoogleBundle = new Bundle();
        String msg = "event_create_contract_in_bill";
        attributesGoogleBundle.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        attributesGoogleBundle.putString("Contract", " is created");
        attributesYandexBundle.put("Contract", " is created");
        MDApplication.getFirebaseAnalytics().logEvent(msg, attributesGoogleBundle);
        YandexMetrica.reportEvent(msg, attributesYandexBundle);

    }

    /**
     * Marks an edit rather than a creation: the value is " is edited".
     */
    public static void editContragentEventAnalytics() {

        Map<String, Object> attributesYandexBundle = new HashMap<>();
        Bundle attributesGoogleBundle = new Bundle();
        String msg = "event_edit_contragent";
        attributesGoogleBundle.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        attributesGoogleBundle.putString("Contragent", " is edited");
        attributesYandexBundle.put("Contragent", " is edited");
        MDApplication.getFirebaseAnalytics().logEvent(msg, attributesGoogleBundle);
        YandexMetrica.reportEvent(msg, attributesYandexBundle);

    }

    /**
     * Same shape as editContragentEventAnalytics, keyed by "Requisites".
     */
    public static void editRequisitesEventAnalytics() {

        Map<String, Object> attributesYandexBundle = new HashMap<>();
        Bundle attributesGoogleBundle = new Bundle();
        String msg = "event_edit_requisites";
        attributesGoogleBundle.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        attributesGoogleBundle.putString("Requisites", " is edited");
        attributesYandexBundle.put("Requisites", " is edited");
        MDApplication.getFirebaseAnalytics().logEvent(msg, attributesGoogleBundle);
        YandexMetrica.reportEvent(msg, attributesYandexBundle);

    }

    /**
     * The key is a phrase with spaces and is sent unchanged to both backends under
     * "event_request_excerpt".
     */
    public static void requestExcerptEventAnalytics() {

        Map<String, Object> attributesYandexBundle = new HashMap<>();
        Bundle attributesGoogleBundle = new Bundle();
        String msg = "event_request_excerpt";
        attributesGoogleBundle.putString(KEY_ID_FIREBASE, VALUE_FIREBASE);
        attributesGoogleBundle.putString("An excerpt from bank", " is requested");
        attributesYandexBundle.put("An excerpt from bank", " is requested");
        MDApplication.getFirebaseAnalytics().logEvent(msg, attributesGoogleBundle);
        YandexMetrica.reportEvent(msg, attributesYandexBundle);

    }

}
