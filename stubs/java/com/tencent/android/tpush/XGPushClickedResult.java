// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushClickedResult,
// which is not served. Only what the app reads.
package com.tencent.android.tpush;

/** A notification the user clicked or cleared; built by {@link XGPushBaseReceiver} from a broadcast. */
public class XGPushClickedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final int actionType;

    public XGPushClickedResult(long msgId, String title, String content, String customContent, int actionType) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.actionType = actionType;
    }

    /** The JSON the sender attached to the notification. */
    public String getCustomContent() {
        return customContent;
    }

    /** {@link NotificationAction#clicked} or {@link NotificationAction#delete}'s type. */
    public int getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", actionType=" + actionType + "]";
    }
}
