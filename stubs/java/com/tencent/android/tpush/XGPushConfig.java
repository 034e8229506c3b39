// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushConfig, which is
// not served. Only the members the app calls, plus getBadgeNum, which a test reads.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Push configuration, kept in the app's SharedPreferences file {@link #PREFS} so that it lives as
 * long as the install, like the SDK's own store. The badge count is kept there too.
 */
public final class XGPushConfig {

    static final String TAG = "XGPush";
    /** SharedPreferences file that holds the configuration, the badge count and the token. */
    static final String PREFS = "tpush_stand_in";

    private static final String KEY_DEBUG = "debug";
    private static final String KEY_MI_ID = "mi_app_id";
    private static final String KEY_MI_KEY = "mi_app_key";
    private static final String KEY_OPPO_ID = "oppo_app_id";
    private static final String KEY_OPPO_KEY = "oppo_app_key";
    private static final String KEY_OTHER_PUSH = "other_push";
    private static final String KEY_BADGE = "badge";

    private XGPushConfig() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean(KEY_DEBUG, debug).apply();
    }

    public static void setMiPushAppId(Context context, String appId) {
        put(context, KEY_MI_ID, appId);
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        put(context, KEY_MI_KEY, appKey);
    }

    public static void setOppoPushAppId(Context context, String appId) {
        put(context, KEY_OPPO_ID, appId);
    }

    public static void setOppoPushAppKey(Context context, String appKey) {
        put(context, KEY_OPPO_KEY, appKey);
    }

    /** Allows registration through the vendor channels (Mi, Oppo) configured above. */
    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean(KEY_OTHER_PUSH, enable).apply();
    }

    /**
     * The vendor channel registration can use: "xiaomi" when the Mi app id and key are both set,
     * else "oppo" when the Oppo app id and key are both set, else null. None when other push is
     * not enabled.
     */
    static String getConfiguredChannel(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.getBoolean(KEY_OTHER_PUSH, false)) {
            return null;
        }
        if (!isEmpty(p.getString(KEY_MI_ID, null)) && !isEmpty(p.getString(KEY_MI_KEY, null))) {
            return "xiaomi";
        }
        if (!isEmpty(p.getString(KEY_OPPO_ID, null)) && !isEmpty(p.getString(KEY_OPPO_KEY, null))) {
            return "oppo";
        }
        return null;
    }

    /** Adds delta to the launcher badge count; the count never goes below zero. */
    public static void changeHuaweiBadgeNum(Context context, int delta) {
        int count = Math.max(0, getBadgeNum(context) + delta);
        prefs(context).edit().putInt(KEY_BADGE, count).apply();
        debugLog(context, "badge " + count);
    }

    public static int getBadgeNum(Context context) {
        return prefs(context).getInt(KEY_BADGE, 0);
    }

    static void debugLog(Context context, String message) {
        if (prefs(context).getBoolean(KEY_DEBUG, false)) {
            Log.d(TAG, message);
        }
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
