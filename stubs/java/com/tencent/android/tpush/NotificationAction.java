// Stand-in for the Tencent push SDK (TPNS) enum com.tencent.android.tpush.NotificationAction,
// which is not served. Only what the app calls.
package com.tencent.android.tpush;

/** What the user did to a notification; {@link XGPushClickedResult#getActionType()} holds its type. */
public enum NotificationAction {
    clicked(0),
    delete(2);

    public final int type;

    NotificationAction(int type) {
        this.type = type;
    }
}
