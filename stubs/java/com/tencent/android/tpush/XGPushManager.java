// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushManager, which
// is not served. Only registerPush, which the app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Registration without a push server. Rule: the stand-in has no channel of its own, so it
 * registers through a vendor channel configured in {@link XGPushConfig} before the call: other
 * push enabled and an app id and app key (both non-empty) for Mi or, failing that, Oppo
 * ({@link XGPushConfig#getConfiguredChannel}). Without one, registration fails with
 * {@link #ERROR_CONFIG_MISSING}. On success the token is the one made for this install: a random
 * UUID made at the first success and kept in SharedPreferences {@link XGPushConfig#PREFS}.
 * Either way the callback answers on the main looper, and a register-result broadcast
 * ({@link XGPushBaseReceiver#ACTION_FEEDBACK}, type register) goes to the app's own receivers.
 */
public final class XGPushManager {

    private static final int ERROR_CONFIG_MISSING = 10001;
    private static final String KEY_TOKEN = "token";

    private XGPushManager() {
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        final String channel = XGPushConfig.getConfiguredChannel(app);
        new Handler(Looper.getMainLooper()).post(() -> {
            Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                    .setPackage(app.getPackageName())
                    .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
            if (channel == null) {
                XGPushConfig.debugLog(app, "register failed: no push app id/key configured");
                if (callback != null) {
                    callback.onFail(null, ERROR_CONFIG_MISSING, "push app id/key not configured");
                }
                feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, ERROR_CONFIG_MISSING);
            } else {
                String token = getToken(app);
                XGPushConfig.debugLog(app, "registered through " + channel + ", token " + token);
                if (callback != null) {
                    callback.onSuccess(token, 0);
                }
                feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0)
                        .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token)
                        .putExtra(XGPushBaseReceiver.EXTRA_CHANNEL, channel);
            }
            app.sendBroadcast(feedback);
        });
    }

    /** The token of this install, made (a random UUID) and stored on first use. */
    static String getToken(Context context) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
