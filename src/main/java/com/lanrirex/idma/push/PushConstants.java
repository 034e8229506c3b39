/*
 * Xiaomi and OPPO vendor-channel credentials that XGPushManage.registerPush passes to the push
 * SDK.
 */
package com.lanrirex.idma.push;

/**
 * 常量：腾讯移动推送相关配置
 */
public class PushConstants {

    public static final String MI_ID = "YOUR_MI_PUSH_APP_ID";
    public static final String MI_KEY = "YOUR_MI_PUSH_APP_KEY";
    public static final String OPPO_KEY = "";
    public static final String OPPO_SECRET = "";
}
