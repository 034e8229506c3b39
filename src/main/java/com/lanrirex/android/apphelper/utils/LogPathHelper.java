package com.lanrirex.android.apphelper.utils;

import android.content.Context;

import java.io.File;

/**
 * Knows where the app's log files live: the "log" folder in the app's private files directory.
 * init must be called with a context at app start, before the first log is written.
 */
public class LogPathHelper {
    public static final String LOG_FOLDER = "log";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the absolute path of the log folder, ending in "/". The folder is created if it is
     * missing.
     * @throws IllegalStateException when init has not been called yet
     */
    public static String getLogPath() {
        if (appContext == null) {
            throw new IllegalStateException("LogPathHelper.init(context) has not been called");
        }
        File dir = new File(appContext.getFilesDir(), LOG_FOLDER);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
