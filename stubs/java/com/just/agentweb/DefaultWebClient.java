// Stand-in for AgentWeb's com.just.agentweb.DefaultWebClient (AgentWeb is not served). Only the
// OpenOtherPageWays enum is used by the app; the client itself is what AgentWeb installs on its
// WebView around the app's WebViewClient.
package com.just.agentweb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.net.URISyntaxException;

/**
 * Hands every callback to the app's client, and:
 * <ul>
 * <li>links whose scheme a WebView does not load (tel:, mailto:, intent:, app schemes) open
 * another app directly with {@link OpenOtherPageWays#DERECT} when one can take them; what no app
 * can take is dropped when unknown URLs are intercepted, else left to the WebView;</li>
 * <li>a main-frame load error shows the error view, a load that finishes cleanly hides it.</li>
 * </ul>
 */
public class DefaultWebClient extends android.webkit.WebViewClient {

    /** How links to other apps are opened. */
    public enum OpenOtherPageWays {
        /** Open the other app at once. */
        DERECT
    }

    private final Activity activity;
    private final android.webkit.WebViewClient delegate;
    private final OpenOtherPageWays ways;
    private final boolean interceptUnknownUrl;
    private final AgentWeb agentWeb;
    private boolean mainFrameError;

    DefaultWebClient(Activity activity, android.webkit.WebViewClient delegate, OpenOtherPageWays ways,
                     boolean interceptUnknownUrl, AgentWeb agentWeb) {
        this.activity = activity;
        this.delegate = delegate;
        this.ways = ways;
        this.interceptUnknownUrl = interceptUnknownUrl;
        this.agentWeb = agentWeb;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (handleOtherScheme(request.getUrl().toString())) {
            return true;
        }
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mainFrameError = false;
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!mainFrameError) {
            agentWeb.hideErrorView();
        }
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            mainFrameError = true;
            agentWeb.showErrorView();
        }
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }

    /** True when the URL was dealt with here and the WebView must not load it. */
    private boolean handleOtherScheme(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        switch (scheme.toLowerCase()) {
            case "http":
            case "https":
            case "file":
            case "about":
            case "data":
            case "blob":
            case "javascript":
                return false;
            default:
                break;
        }
        if (ways == OpenOtherPageWays.DERECT) {
            try {
                Intent intent = scheme.equalsIgnoreCase("intent")
                        ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                    return true;
                }
            } catch (URISyntaxException | ActivityNotFoundException e) {
                // no app takes it: fall through
            }
        }
        return interceptUnknownUrl;
    }
}
