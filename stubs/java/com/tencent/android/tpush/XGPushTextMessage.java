// Stand-in for the Tencent push SDK (TPNS) class com.tencent.android.tpush.XGPushTextMessage,
// which is not served. Only toString, which the app logs.
package com.tencent.android.tpush;

/** A pass-through (text) message; built by {@link XGPushBaseReceiver} from a broadcast. */
public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    public XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
