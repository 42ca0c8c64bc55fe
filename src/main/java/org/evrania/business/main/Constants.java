/*
 * Holds shared string values used as a fragment tag, preference keys and other identifiers. The
 * fields are static but not final, so any code can reassign them while the app runs.
 */
package org.evrania.business.main;

public class Constants {
    public static String FRAGMENT_TAG = "tag";
    public static String METRICS_API_KEY = "YOUR_METRICS_API_KEY";

    public static String RATE_ACTIVITY = "rate_activity";

    public static String SAVE_BILL_ID = "save_bill_id";

    public static String PIN = "123";
    public static String LOGIN = "345";
    public static String SAVE_CITY_CODE = "city_code";
    public static String SAVE_STREET_CORE = "save_street_code";
    public static String REFRESH_TOKEN_PREF = "refresh_token_pref";
    public static String FIRM_ID_PREF = "firm_id_pref";
}
