// Stand-in for AgentWeb's web creator (AgentWeb is not served): gives the WebView AgentWeb made.
package com.just.agentweb;

import android.widget.FrameLayout;
import android.webkit.WebView;

public class WebCreator {

    private final WebView webView;
    private final FrameLayout webParentLayout;

    WebCreator(WebView webView, FrameLayout webParentLayout) {
        this.webView = webView;
        this.webParentLayout = webParentLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The layout AgentWeb added to the parent: the WebView, the indicator and the error view. */
    public FrameLayout getWebParentLayout() {
        return webParentLayout;
    }
}
