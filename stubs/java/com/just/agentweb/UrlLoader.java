// Stand-in for AgentWeb's URL loader (AgentWeb is not served): loads URLs into its WebView.
package com.just.agentweb;

import android.os.Looper;
import android.webkit.WebView;

public class UrlLoader {

    private final WebView webView;

    UrlLoader(WebView webView) {
        this.webView = webView;
    }

    /** WebView.loadUrl on the main thread: at once when called there, else posted. */
    public void loadUrl(String url) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            webView.post(() -> webView.loadUrl(url));
        }
    }
}
