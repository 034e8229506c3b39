/*
 * Receives callbacks from the TPush SDK and, apart from notification clicks and badge counts, only
 * logs them. When a notification is shown the Huawei badge count goes up by one, and when one is
 * opened or cleared it goes down by one. An opened notification's custom content is parsed as JSON
 * for a url. If App.homeUrl is already set, WebActivity is started directly with that url;
 * otherwise the url is handed to SplashActivity, which carries it through its startup flow to the
 * next page.
 */
package com.lanrirex.idma.push

import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.GsonUtils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.app.App
import com.lanrirex.idma.ui.SplashActivity
import com.lanrirex.idma.ui.web.WebActivity
import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage
import helper.AppPreferences

class XGPushMessageReceiver : XGPushBaseReceiver() {
    override fun onDeleteAccountResult(context: Context, errorCode: Int, account: String) {
        KtLog.logInfo("TPush onDeleteAccountResult>>>$account")
    }

    override fun onDeleteAttributeResult(context: Context, errorCode: Int, attribute: String) {
        KtLog.logInfo("TPush onDeleteAttributeResult>>>$attribute")
    }

    override fun onDeleteTagResult(context: Context, errorCode: Int, tag: String) {
        KtLog.logInfo("TPush onDeleteTagResult>>>$tag")
    }

    override fun onNotificationClickedResult(context: Context, message: XGPushClickedResult) {
        KtLog.logInfo("TPush 获取通知点击结果>>>$message")
        // Stays empty when the action type is neither a click nor a delete, so the final log line
        // then carries no detail.
        var channelStr = ""
        if (message.actionType == NotificationAction.clicked.type) {
            channelStr = "通知被打开 :$message"
            // 通知点击，角标减1
            XGPushConfig.changeHuaweiBadgeNum(context, -1)
            try {
                // Any failure from parsing customContent, reading its url or starting the activity
                // lands in the catch below and is only logged, so the click then opens nothing.
                val pushModel = GsonUtils.fromJson(message.customContent, CustomContentBean::class.java)
                val url = pushModel.url
                KtLog.logInfo("TPush点击通知message.getCustomContent()=$url")
                val homeUrl = App.homeUrl
                // homeUrl is filled by SplashActivity from stored preferences, and a non-empty
                // value is treated here as logged in; an empty value routes the click through the
                // splash flow instead.
                if (homeUrl.isNotEmpty()) {
                    KtLog.logInfo("TPush 已登录~")
                    val intent = WebActivity.newIntent(context, AppPreferences.appendToken(url, homeUrl))
                    // The receiver's context is not an Activity, and Android requires NEW_TASK to
                    // start an activity from such a context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } else {
                    KtLog.logInfo("TPush 未登录~")
                    // Splash clears the task and passes the url on to the login or web page once
                    // its startup steps, including any privacy prompt, are done.
                    SplashActivity.startWithPushUrl(context, url)
                }
            } catch (e: Exception) {
                KtLog.logError("message.customContent Exception>>>$e")
            }
        } else if (message.actionType == NotificationAction.delete.type) {
            channelStr = "通知被清除 :$message"
            // 通知清除，角标减1
            XGPushConfig.changeHuaweiBadgeNum(context, -1)
        }
        KtLog.logInfo("TPush 广播接收到通知:$channelStr")
    }

    override fun onNotificationShowedResult(context: Context, xgPushShowedResult: XGPushShowedResult) {
        KtLog.logInfo("TPush 接收到通知消息>>>$xgPushShowedResult")
        // 接收推送，角标加1
        XGPushConfig.changeHuaweiBadgeNum(context, 1)
    }

    override fun onQueryTagsResult(context: Context, errorCode: Int, data: String, operateName: String) {
        KtLog.logInfo("TPush onQueryTagsResult>>>$data")
    }

    override fun onRegisterResult(context: Context, errorCode: Int, xgPushRegisterResult: XGPushRegisterResult) {
        KtLog.logInfo("TPush onRegisterResult>>>${xgPushRegisterResult.toJson()}")
    }

    override fun onSetAccountResult(context: Context, errorCode: Int, account: String) {
        KtLog.logInfo("TPush onSetAccountResult>>>$account")
    }

    override fun onSetAttributeResult(context: Context, errorCode: Int, attribute: String) {
        KtLog.logInfo("TPush onSetAttributeResult>>>$attribute")
    }

    override fun onSetTagResult(context: Context, errorCode: Int, tag: String) {
        KtLog.logInfo("TPush onSetTagResult>>>$tag")
    }

    override fun onTextMessage(context: Context, xgPushTextMessage: XGPushTextMessage) {
        KtLog.logInfo("TPush onTextMessage>>>$xgPushTextMessage")
    }

    override fun onUnregisterResult(context: Context, errorCode: Int) {
        KtLog.logInfo("TPush onUnregisterResult>>>$errorCode")
    }
}
