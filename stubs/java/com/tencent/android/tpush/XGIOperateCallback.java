// Stand-in for the Tencent push SDK (TPNS) interface com.tencent.android.tpush.XGIOperateCallback,
// which is not served. Only what the app calls.
package com.tencent.android.tpush;

/** Answer of an asynchronous push operation, delivered on the main looper. */
public interface XGIOperateCallback {

    /** @param data the operation's result (for registration: the device token, a String) */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
