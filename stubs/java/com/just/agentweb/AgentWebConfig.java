// Stand-in for AgentWeb's com.just.agentweb.AgentWebConfig (AgentWeb is not served): cookies
// through android.webkit.CookieManager and the WebView disk cache. Only what the app calls.
package com.just.agentweb;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.File;

public final class AgentWebConfig {

    /** Directories under the app's cache dir where WebView keeps its HTTP cache. */
    static final String[] WEBVIEW_CACHE_DIRS = {"WebView", "org.chromium.android_webview", "webviewCache"};

    private AgentWebConfig() {
    }

    /** Sets one cookie ("name=value[; attributes]") for url. */
    public static void syncCookie(String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setCookie(url, cookie);
        manager.flush();
    }

    /** The cookies sent to url ("a=1; b=2"), or null when there are none. */
    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void removeAllCookies() {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(null);
        manager.flush();
    }

    /** Deletes the WebView's HTTP cache directories under context's cache dir. */
    public static void clearDiskCache(Context context) {
        File cacheDir = context.getCacheDir();
        for (String name : WEBVIEW_CACHE_DIRS) {
            delete(new File(cacheDir, name));
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
