// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushRegisterResult,
// which is not served. Only toJson, which the app calls.
package com.tencent.android.tpush;

import org.json.JSONException;
import org.json.JSONObject;

/** The outcome of a registration, as the register-result broadcast carries it. */
public class XGPushRegisterResult {

    private final String token;
    private final String pushChannel;

    public XGPushRegisterResult(String token, String pushChannel) {
        this.token = token;
        this.pushChannel = pushChannel;
    }

    /** {"token":..., "pushChannel":...}, absent values left out. */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("token", token);
            json.putOpt("pushChannel", pushChannel);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
