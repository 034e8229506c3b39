/*
 * Exposes methods that page JavaScript can call, and hands each call to the host through the
 * Listener. Every bridge method wraps the call in a Runnable and posts it to one Handler bound to
 * the main looper. The Runnable then calls the Listener method of the same name, passing any
 * string argument through unchanged. The only state shared by all methods is mListener, which is
 * read when each Runnable runs, not when it is posted.
 */
package com.lanrirex.idma.interfac;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * 供js调用的java方法，调用会转发到主线程执行
 */
public class AndroidInterface {

    /**
     * Must be assigned before the page calls any bridge method, because each posted Runnable
     * dereferences it on the main thread. If it is replaced while calls are still queued, those
     * calls go to whichever listener is set when they run.
     */
    public Listener mListener = null;

    /**
     * Bound to the main looper, so post only queues the Runnable and returns at once; the
     * JavaScript caller never waits for the listener to finish.
     */
    private Handler deliver = new Handler(Looper.getMainLooper());

    /**
     * 返回
     */
    @JavascriptInterface
    public void back() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.back();
            }
        });
    }

    @JavascriptInterface
    public void openExternalBrowser(String url) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The url argument reaches the listener as its message parameter.
                mListener.openExternalBrowser(url);
            }
        });
    }

    /**
     * 重新打开新的页面
     */
    @JavascriptInterface
    public void openNewWebView(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.openNewWebView(message);
            }
        });
    }

    /**
     * 重新加载h5界面
     */
    @JavascriptInterface
    public void reloadWeb(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.reloadWeb(message);
            }
        });
    }

    /**
     * 获取app版本号
     */
    @JavascriptInterface
    public void getAppVersion() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // Nothing is returned to JavaScript from here, because the method is void and the
                // work is only queued.
                mListener.getAppVersion();
            }
        });
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.logout();
            }
        });
    }

    /**
     * 登录成功
     */
    @JavascriptInterface
    public void loginSuccess(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.loginSuccess(message);
            }
        });
    }

    /**
     * 登录成功
     */
    @JavascriptInterface
    public void loginSuccessWithObject(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.loginSuccessWithObject(message);
            }
        });
    }

    /**
     * 设置屏幕方向
     */
    @JavascriptInterface
    public void updateOrientation(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                // The string is forwarded as it arrives; any parsing or validation is up to the
                // listener.
                mListener.updateOrientation(message);
            }
        });
    }

    /**
     * 获取app的所有缓存数据
     */
    @JavascriptInterface
    public void getCache() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.getCache();
            }
        });
    }

    /**
     * 移除所有app缓存数据
     */
    @JavascriptInterface
    public void removeCache() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.removeCache();
            }
        });
    }

    /**
     * 检测版本更新
     */
    @JavascriptInterface
    public void versionUpdate(String message) {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.versionUpdate(message);
            }
        });
    }

    /**
     * 上传日志
     */
    @JavascriptInterface
    public void uploadLog() {
        deliver.post(new Runnable() {
            @Override
            public void run() {
                mListener.uploadLog();
            }
        });
    }

    /**
     * Callbacks the host implements; each runs on the main thread, in the order the page made the
     * calls, since all of them go through the same Handler queue.
     */
    public interface Listener {
        void back();

        void openExternalBrowser(String message);

        void openNewWebView(String message);

        void reloadWeb(String message);

        void getAppVersion();

        void logout();

        void loginSuccess(String message);

        void loginSuccessWithObject(String message);

        void updateOrientation(String message);

        void getCache();

        void removeCache();

        void versionUpdate(String message);

        void uploadLog();
    }
}
