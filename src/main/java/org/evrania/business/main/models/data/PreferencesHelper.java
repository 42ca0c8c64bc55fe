/*
 * Persists small session values (access and refresh tokens, chat id, last message, PIN, login, PIN
 * attempt count and firm id), each under its own key in its own private SharedPreferences file.
 * Writers open the file, put one value and call apply(), which writes to disk in the background
 * while reads in the same process already see the new value. Readers return "" for a missing
 * string and 0 for a missing int. Most methods reach the file through the application context from
 * MDApplication; setToken and getToken use a Context passed in by the caller.
 */
package org.evrania.business.main.models.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.evrania.business.main.Constants;
import org.evrania.business.main.app.MDApplication;

public class PreferencesHelper {
    /**
     * Holds the preferences for whichever file initSharedPref opened last, so each method that
     * relies on it must call initSharedPref first.
     */
    private static SharedPreferences preferences;

    /**
     * File names, one file per stored value; the firm id file name comes from Constants instead.
     */
    private static String TOKEN_PREF = "token_pref";
    private static String CHAT_PREF = "chat_pref";
    private static String PIN_PREF = "123";
    private static String LOGIN_PREF = "345";
    private static String REFRESH_TOKEN_PREF = "refresh_token_pref";
    private static String ATTEMPTS_FOR_ENTER_PIN = "attempt_enter_pin";
    private static String LAST_MESSAGE_PREF = "last_message_pref";

    /**
     * Keys inside those files; each file shown here holds one key, so clearing a file removes only
     * that value.
     */
    private static String LAST_MESSAGE = "last_message";
    private static String CHAT_ID = "chat_id";
    private static String TOKEN = "token";
    private static String PIN = "pin";
    private static String LOGIN = "login";
    private static String ENTER_PIN = "enter_pin";
    private static String REFRESH_TOKEN = "refresh_token";
    private static String FIRM_ID = "firm_id";

    /**
     * Opens the named file in private mode through the application context and stores it in the
     * static field; callers read the field right after, so this call must come first.
     */
    private static void initSharedPref(String prefsName){
        preferences = MDApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Uses the caller's Context instead of the application one; any Context of the same app opens
     * the same file.
     */
    public static void setToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = preferences.edit();
        ed.putString(TOKEN, token);
        ed.apply();
    }

    /**
     * BasePresenter calls this after an answer whose firm id is non-zero and whose refresh token
     * is non-null.
     */
    public static void saveRefreshToken(String refreshToken){
        initSharedPref(REFRESH_TOKEN_PREF);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(REFRESH_TOKEN, refreshToken);
        editor.apply();
    }

    public static void setChatId(int chatId) {
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(CHAT_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = preferences.edit();
        ed.putInt(CHAT_ID, chatId);
        ed.apply();
    }

    public static void setLastMessage(String lastMessage){
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(LAST_MESSAGE_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = preferences.edit();
        ed.putString(LAST_MESSAGE, lastMessage);
        ed.apply();
    }

    public static String getToken(Context context){
        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREF, Context.MODE_PRIVATE);
        // An empty string means no token has been saved.
        return preferences.getString(TOKEN, "");
    }

    /**
     * Overwrites the stored count instead of adding to it, so callers pass the new total.
     */
    public static void saveAttemptsForEnterPin(int attempts){
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(ATTEMPTS_FOR_ENTER_PIN, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = preferences.edit();
        ed.putInt(ENTER_PIN, attempts);
        ed.apply();
    }

    public static void saveLogin(String login){
        SharedPreferences sharedPreferences = MDApplication.getContext().getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LOGIN, login);
        editor.apply();
    }

    public static void saveFirmId(int firmId){
        initSharedPref(Constants.FIRM_ID_PREF);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FIRM_ID, firmId);
        editor.apply();
    }

    public static void savePin(String pin) {
        initSharedPref(PreferencesHelper.PIN_PREF);
        SharedPreferences.Editor ed;
        ed = preferences.edit();
        ed.putString(PreferencesHelper.PIN, pin);
        ed.apply();
    }

    public static int getChatId(){
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(CHAT_PREF, Context.MODE_PRIVATE);
        // A stored 0 cannot be told apart from no chat id at all.
        return preferences.getInt(CHAT_ID, 0);
    }

    public static String getLastMessage(){
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(LAST_MESSAGE_PREF, Context.MODE_PRIVATE);
        return preferences.getString(LAST_MESSAGE, "");
    }

    public static String getLastPin() {
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(PreferencesHelper.PIN_PREF, Context.MODE_PRIVATE);
        return preferences.getString(PreferencesHelper.PIN, "");
    }

    /**
     * Empties the PIN file, after which getLastPin returns "".
     */
    public static void clearLastPin(){
        initSharedPref(PreferencesHelper.PIN_PREF);
        preferences.edit().clear().apply();
    }

    public static String getLogin(){
        SharedPreferences preferences = MDApplication.getContext().getSharedPreferences(LOGIN_PREF, Context.MODE_PRIVATE);
        return preferences.getString(LOGIN, "");
    }

    public static int getAttemptsForEnterPin(){
        SharedPreferences sharedPreferences = MDApplication.getContext().getSharedPreferences(ATTEMPTS_FOR_ENTER_PIN, Context.MODE_PRIVATE);
        // Returns 0 until saveAttemptsForEnterPin has run.
        return sharedPreferences.getInt(ENTER_PIN, 0);
    }

    public static String getRefreshToken(){
        initSharedPref(REFRESH_TOKEN_PREF);
        return preferences.getString(REFRESH_TOKEN, "");
    }

    public static int getFirmId(){
        // Reads the same Constants file that saveFirmId writes; 0 means no firm id has been saved.
        initSharedPref(Constants.FIRM_ID_PREF);
        return preferences.getInt(FIRM_ID, 0);
    }
}
