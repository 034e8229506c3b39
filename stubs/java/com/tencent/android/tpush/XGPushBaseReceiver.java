// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushBaseReceiver,
// which is not served. The abstract methods are the ones the app's XGPushMessageReceiver
// overrides; onReceive turns a delivered broadcast into them.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts it understands (the actions the app's manifest filters for):
 * <ul>
 * <li>{@link #ACTION_PUSH_MESSAGE}: a text message, extras {@link #EXTRA_TITLE}, {@link #EXTRA_CONTENT},
 * {@link #EXTRA_CUSTOM_CONTENT} -> {@link #onTextMessage}.</li>
 * <li>{@link #ACTION_FEEDBACK} with {@link #EXTRA_FEEDBACK_TYPE}:
 * {@link #FEEDBACK_CLICKED} (extras msg id, title, content, custom content, and
 * {@link #EXTRA_ACTION_TYPE}, default {@code NotificationAction.clicked.type}) ->
 * {@link #onNotificationClickedResult};
 * {@link #FEEDBACK_SHOWED} (msg id, title, content, custom content) -> {@link #onNotificationShowedResult};
 * {@link #FEEDBACK_REGISTER} ({@link #EXTRA_ERROR_CODE}, {@link #EXTRA_TOKEN}, {@link #EXTRA_CHANNEL}) ->
 * {@link #onRegisterResult}.</li>
 * </ul>
 * Other broadcasts are ignored. The other callbacks are there because the app's receiver overrides
 * them; nothing here sends what would call them.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    private static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public static final String EXTRA_FEEDBACK_TYPE = "feedbackType";
    public static final String FEEDBACK_CLICKED = "clicked";
    public static final String FEEDBACK_SHOWED = "showed";
    static final String FEEDBACK_REGISTER = "register";

    private static final String EXTRA_MSG_ID = "msgId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "customContent";
    private static final String EXTRA_ACTION_TYPE = "actionType";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_CHANNEL = "pushChannel";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0L);
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        String type = intent.getStringExtra(EXTRA_FEEDBACK_TYPE);
        if (FEEDBACK_CLICKED.equals(type)) {
            int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.type);
            onNotificationClickedResult(context, new XGPushClickedResult(msgId, title, content, custom, actionType));
        } else if (FEEDBACK_SHOWED.equals(type)) {
            onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, custom));
        } else if (FEEDBACK_REGISTER.equals(type)) {
            onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                    new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN), intent.getStringExtra(EXTRA_CHANNEL)));
        }
    }

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onQueryTagsResult(Context context, int errorCode, String data, String operateName);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onUnregisterResult(Context context, int errorCode);
}
