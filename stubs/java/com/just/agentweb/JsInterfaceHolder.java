// Stand-in for AgentWeb's JsInterfaceHolder (AgentWeb is not served): puts Java objects into the
// page through WebView.addJavascriptInterface.
package com.just.agentweb;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

public class JsInterfaceHolder {

    private final WebView webView;
    private final AgentWeb.SecurityType securityType;

    JsInterfaceHolder(WebView webView, AgentWeb.SecurityType securityType) {
        this.webView = webView;
        this.securityType = securityType;
    }

    /**
     * Makes obj reachable from the page as window.name. With STRICT_CHECK an object without any
     * public {@link JavascriptInterface} method (which the page could not call) is refused.
     */
    public JsInterfaceHolder addJavaObject(String name, Object obj) {
        if (securityType == AgentWeb.SecurityType.STRICT_CHECK && !hasJavascriptInterface(obj)) {
            throw new IllegalArgumentException(obj.getClass().getName() + " has no @JavascriptInterface method");
        }
        webView.addJavascriptInterface(obj, name);
        return this;
    }

    private static boolean hasJavascriptInterface(Object obj) {
        for (Method m : obj.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                return true;
            }
        }
        return false;
    }
}
