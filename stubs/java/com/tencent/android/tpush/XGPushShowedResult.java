// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushShowedResult,
// which is not served. Only toString, which the app logs.
package com.tencent.android.tpush;

/** A notification that was shown; built by {@link XGPushBaseReceiver} from a broadcast. */
public class XGPushShowedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushShowedResult(long msgId, String title, String content, String customContent) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
