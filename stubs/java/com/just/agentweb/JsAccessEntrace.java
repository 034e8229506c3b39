// Stand-in for AgentWeb's JsAccessEntrace (AgentWeb is not served): calls page functions.
package com.just.agentweb;

import android.os.Looper;
import android.webkit.WebView;

public class JsAccessEntrace {

    private final WebView webView;

    JsAccessEntrace(WebView webView) {
        this.webView = webView;
    }

    /**
     * Evaluates {@code javascript:method('p1','p2')} in the page (each parameter a JS string
     * literal), on the main thread: at once when called there, else posted to the WebView.
     */
    public void quickCallJs(String method, String... params) {
        String js = script(method, params);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.post(() -> webView.evaluateJavascript(js, null));
        }
    }

    static String script(String method, String... params) {
        StringBuilder sb = new StringBuilder("javascript:").append(method).append('(');
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append('\'').append(escape(params[i])).append('\'');
            }
        }
        return sb.append(')').toString();
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
