// Stand-in for Bugly's com.tencent.bugly.crashreport.CrashReport. The served SDK uploads to its
// own servers as soon as it is initialised, which nothing here may do; this one makes no network
// call. Only initCrashReport and UserStrategy, which the app calls, and isInitialized, which a
// test checks.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Records its initialisation and, on the first one, installs an uncaught-exception handler that
 * logs the crash (tag {@link #TAG}) and hands it on to the handler that was there before.
 */
public final class CrashReport {

    private static final String TAG = "CrashReport";

    private static volatile String appId;
    private static volatile boolean handlerInstalled;

    private CrashReport() {
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    UserStrategy strategy) {
        CrashReport.appId = appId;
        if (!handlerInstalled) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                Log.e(TAG, "uncaught exception in " + thread.getName() + " (app " + CrashReport.appId + ")", error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            });
            handlerInstalled = true;
        }
        if (isDebug) {
            Log.d(TAG, "initialised for app " + appId + " in " + context.getPackageName());
        }
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    /** Per-app settings given at initialisation; this stand-in uses none of them. */
    public static class UserStrategy {

        public UserStrategy(Context context) {
        }
    }
}
