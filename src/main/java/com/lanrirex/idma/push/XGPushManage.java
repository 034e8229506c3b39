/*
 * Sets up the push SDK and registers the device, storing the device token it returns. registerPush
 * first turns off debug output, then supplies the vendor-channel ids and keys from PushConstants,
 * enables vendor channels and only then starts registration. The callback writes the token to
 * SPUtils under a key taken from a string resource, so other code can read the token later.
 */
package com.lanrirex.idma.push;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.lanrirex.android.apphelper.log.KtLog;
import com.lanrirex.idma.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

/**
 * 腾讯移动推送相关API
 */
public class XGPushManage {

    public static final String TAG = "TPush";
    private Context context;

    private XGPushManage(Context context) {
        this.context = context;
    }

    /**
     * Creates a new object on every call rather than sharing one; each object just holds the
     * context it was given.
     */
    public static XGPushManage getInstance(Context context) {
        return new XGPushManage(context);
    }

    public void registerPush() {

        // 关闭logcat调试输出
        XGPushConfig.enableDebug(context, false);

        XGPushConfig.setMiPushAppId(context, PushConstants.MI_ID);
        XGPushConfig.setMiPushAppKey(context, PushConstants.MI_KEY);
        XGPushConfig.setOppoPushAppId(context, PushConstants.OPPO_KEY);
        XGPushConfig.setOppoPushAppKey(context, PushConstants.OPPO_SECRET);

        XGPushConfig.enableOtherPush(context, true);

        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onFail(Object data, int errCode, String msg) {
                // On failure the stored value is overwritten with an empty string, so a token from
                // an earlier successful registration does not linger.
                SPUtils.getInstance().put(context.getString(R.string.sp_key_XG_push_token), "");
                KtLog.logInfo(TAG + " 注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }

            @Override
            public void onSuccess(Object data, int flag) {
                KtLog.logInfo(TAG + " 注册成功，设备token为：" + data);
                // The token is stored as the string form of data and replaces any previous value.
                SPUtils.getInstance().put(context.getString(R.string.sp_key_XG_push_token), data.toString());
            }
        });
    }
}
