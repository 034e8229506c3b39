// Stand-in for AgentWeb's com.just.agentweb.WebViewClient (AgentWeb is not served): the base of a
// client handed to AgentWeb.AgentBuilder.setWebViewClient. AgentWeb's DefaultWebClient sits
// between the WebView and it, handing each callback on.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
