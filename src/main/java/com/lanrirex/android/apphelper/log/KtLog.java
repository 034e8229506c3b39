/*
 * Writes app log entries to one text file per day, and optionally to Logcat. logInfo, logError and
 * log pass through logMessage, which filters by level, looks up the calling frame, echoes to
 * Logcat and folds repeated text into dots. writeEntry then builds the line and appendToLog picks
 * today's file. writeToFile appends to that file and, on each write, deletes the one .log and .zip
 * that are retentionDays old and queues yesterday's log for zipping on a single-thread executor.
 * All settings and the repeat state live in static fields, so every caller shares them.
 */
package com.lanrirex.android.apphelper.log;

import android.text.TextUtils;
import android.util.Log;

import com.lanrirex.android.apphelper.utils.KeytopDate;
import com.lanrirex.android.apphelper.utils.LogPathHelper;
import com.lanrirex.android.apphelper.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import storage.StorageUtils;

import files.FileUtils2;

public class KtLog {
    public static final String COMPRESSION_NAME = ".zip";
    /**
     * log file type
     */
    public static final String EXTENSION_NAME = ".log";
    /**
     * logMessage keeps an entry only when LEVEL <= code. PRINT, at Integer.MAX_VALUE, passes at
     * any LEVEL, and with the default LEVEL of 3 VERBOSE and DEBUG are dropped.
     */
    public static enum LogType {
        PRINT(Integer.MAX_VALUE),
        VERBOSE(1), DEBUG(2), INFO(3),WARN(4), ERROR(5), SEAT(6);

        private int code;

        private LogType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * minimum log level
     */
    public static int LEVEL = 3;
    /**
     * log tag
     */
    public static final String TAG = KtLog.class.getSimpleName();
    public static final String _L = " [";
    public static final String _R = "] ";
    public static final String _COLON = ": ";
    public static final String _ENTER = "\n";
    public static final String _R_ENTER = "\r\n";

    /**
     * SimpleDateFormat is not thread-safe, so the name and timestamp getters format inside blocks
     * synchronized on these instances.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    public static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * A single worker thread, so the archive tasks queued by writeToFile run one at a time, in the
     * order they were submitted.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * setLogDirectory keeps a path only when the whole string matches this pattern of '/'-led
     * segments. Otherwise logDir stays unchanged.
     */
    public static Pattern pattern=Pattern.compile("(/[\\w!~*'()\\.;?:@&=+$,%#-[\u4e00-\u9fa5]]*)+/?$");
    /**
     * Stays empty until set. appendToLog calls setLogDirectory("") on first use, and file names
     * are joined straight onto this string.
     */
    public static String logDir ="";
    public static boolean enabled = true;
    public static boolean detailed = true;
    public static boolean printToLogcat = false;
    public static boolean collapseRepeats = true;
    /**
     * The number of dots written on one line before logMessage adds a line break.
     */
    public static int newlineInterval = 120;
    /**
     * The age, in days, of the single dated .log and .zip that writeToFile deletes on each write.
     */
    public static int retentionDays = 90;

    /**
     * Repeat-collapsing state, changed only inside the synchronized logMessage: the last text
     * logged and how many identical copies followed it.
     */
    public static String lastMessage = null;
    public static int repeatCount = 0;

    /**
     * Returns at once unless yesterday's .log exists. It gathers the file names, zips them into
     * one archive and then deletes the source files.
     */
    public static void zipLogFile(String logName) {
        try {
            if (TextUtils.isEmpty(findYesterdayLogName())) return;
            ArrayList<String> fileList = new ArrayList<>();
            File logDirPath = new File(LogPathHelper.getLogPath());
            if (logDirPath.isDirectory()) {
                File[] files = logDirPath.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        // Picks up names that contain yesterday's date in yyyy-MM-dd form. The
                        // daily log itself uses yyyyMMdd and is added separately below.
                        if (files[i].getName().contains(DAY_FORMAT.format(getDateDaysAgo(1)))) {
                            fileList.add(logDir + files[i].getName());
                        }
                    }
                }
            }
            fileList.add(logDir + logName);
            // For example, yyyyMMdd.log is zipped into yyyyMMdd.zip inside logDir.
            ZipUtils.zipFiles(fileList, logDir + logName.replace(EXTENSION_NAME, COMPRESSION_NAME));
            // Removing logDir gives back the bare names that deleteLogFile expects. The sources
            // are deleted only when zipFiles returns without throwing.
            for (int i = 0; i < fileList.size(); i++) {
                deleteLogFile(fileList.get(i).replace(logDir, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void archiveLogFile(String logName) {
        zipLogFile(logName);
    }

    /**
     * Checks just the one date exactly retentionDays back. It returns that name if the file
     * exists, else null.
     */
    public static String findExpiredLogName() {
        Date d = getDateDaysAgo(retentionDays);
        String logFileName = getLogFileName(d);
        return !FileUtils2.fileExists(logDir + logFileName) ? null : logFileName;
    }

    public static String findExpiredZipName() {
        Date d = getDateDaysAgo(retentionDays);
        String logFileName = getZipFileName(d);
        return !FileUtils2.fileExists(logDir + logFileName) ? null : logFileName;
    }

    public static String findYesterdayLogName() {
        Date d = getDateDaysAgo(1);
        String logFileName = getLogFileName(d);
        return !FileUtils2.fileExists(logDir + logFileName) ? null : logFileName;
    }

    /**
     * Renames the file to a name made of the current millisecond time in the same folder, then
     * deletes it. If the rename fails, the temp path does not exist and false is returned. A null
     * file also gives false.
     */
    public static boolean deleteFileSafely(File file) {
        if (file != null) {
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            file.renameTo(tmp);
            return tmp.delete();
        }
        return false;
    }

    /**
     * Returns false when the name or logDir is empty, or when the delete fails. Exceptions are
     * recorded through logErrorWithException.
     */
    public static boolean deleteLogFile(String logName) {
        if (TextUtils.isEmpty(logName)) {
            logDebug("deleteOldOneFile>>>log args is empty!");
        } else if (TextUtils.isEmpty(logDir)) {
            logDebug("deleteOldOneFile>>>log folder directory is empty!");
        } else {
            try {
                File file = new File(logDir + logName);
                if (deleteFileSafely(file)) {
                    logDebug(logDir + logName + " on deleted!!!");
                    return true;
                }
            } catch (Exception e) {
                logErrorWithException("delete log file is error", e);
            }
        }
        return false;
    }


    public static void logError(String msg) {
        log(msg, LogType.ERROR);
    }

    public synchronized static void logErrorWithException(String msg, Exception exception) {
        logMessage(msg, LogType.ERROR, exception);
    }

    /**
     * function exception
     *
     * @param e Exception
     * @return error info string
     */
    public synchronized static String getStackTraceText(Throwable e) {
        // Prints the throwable and then each cause in its chain into one string, which gets a
        // leading newline so the trace starts on its own line after the message.
        if (e != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            pw.close();
            return _ENTER + sw.toString();
        }
        return "error info is null or \"\"";
    }

    /**
     * Reads the frame at fixed index 4, so which method gets reported depends on how many KtLog
     * calls sit between the caller and here. Returns the simple class name, the method label and
     * the target with its line number.
     */
    public synchronized static String[] getCallerInfo() {
        String[] caller = {"", "", ""};
        StackTraceElement[] stArr = Thread.currentThread().getStackTrace();

        // A stack shorter than five frames leaves all three fields empty, which gives an empty
        // Logcat tag and no detail text.
        if (stArr.length < 5) {
            if (printToLogcat) {
                logDebug("Stack is too shallow!!!");
            }
            return caller;
        }
        // For example, a class name of com.example.Foo gives Foo.
        caller[0] = stArr[4].getClassName().substring(stArr[4].getClassName().lastIndexOf(".") + 1);
        caller[1] = "Method：" + stArr[4].getMethodName() + "()";
        caller[2] = "; Target: " + stArr[4].getClassName() + ": " +stArr[4].getLineNumber();
        return caller;
    }

    public static String getTodayFileDate() {
        synchronized (FILE_DATE_FORMAT) {
            return FILE_DATE_FORMAT.format(KeytopDate.getCurrentDate());
        }
    }

    public static String getCurrentTimestamp() {
        synchronized (TIMESTAMP_FORMAT) {
            return TIMESTAMP_FORMAT.format(KeytopDate.getCurrentDate());
        }
    }

    public static String getLogFileName(Date date) {
        if (date != null) {
            String tempFileName = null;
            synchronized (FILE_DATE_FORMAT) {
                tempFileName = FILE_DATE_FORMAT.format(date);
            }
            return tempFileName + EXTENSION_NAME;
        }
        return null;
    }

    public static String getZipFileName(Date date) {
        if (date != null) {
            String tempFileName = null;
            synchronized (FILE_DATE_FORMAT) {
                tempFileName = FILE_DATE_FORMAT.format(date);
            }
            return tempFileName + COMPRESSION_NAME;
        }
        return null;
    }

    /**
     * Keeps the time of day. Calendar is lenient by default, so a negative day-of-year, such as
     * day 10 minus 90, rolls back into the previous year.
     */
    public static Date getDateDaysAgo(int daysAgo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(KeytopDate.getCurrentDate());
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - daysAgo);
        return cal.getTime();
    }


    public static void logInfo(String msg) {
        log(msg, LogType.INFO);
    }

    public static void logDebug(String msg) {
        // LEVEL can never be above Integer.MAX_VALUE, so only printToLogcat decides here. These
        // messages only go to Logcat, never to the file.
        if (LEVEL <= LogType.PRINT.getCode()&&printToLogcat) {
            Log.d(TAG, msg);
        }
    }

    /**
     * record log
     *
     * @param message   log message
     * @param errorType log status
     */
    public static void log(String message, LogType errorType) {
        logMessage(message, errorType, null);
    }

    /**
     * Synchronized on KtLog.class, the same lock used by setDetailed and setRetentionDays, so the
     * repeat state and the file writes do not interleave between threads.
     */
    public synchronized static void logMessage(String message, LogType errorType, Exception exception) {
        if (LEVEL <= errorType.getCode()) {
            String[] targets = getCallerInfo();
            String errorText = "";
            // The stack text becomes part of logStr, so repeat detection compares the message
            // together with its trace.
            if (exception != null) errorText = getStackTraceText(exception);
            String logStr = message + errorText;
            if (printToLogcat) {
                switch (errorType) {
                    case ERROR:
                        Log.e(targets[0], logStr);
                        break;
                    case DEBUG:
                        Log.d(targets[0], logStr);
                        break;
                    case VERBOSE:
                        Log.v(targets[0], logStr);
                        break;
                    case WARN:
                        Log.w(targets[0], logStr);
                        break;
                    case INFO:
                        Log.i(targets[0], logStr);
                        break;
                    case PRINT:
                        Log.i(targets[0], logStr);
                        break;
                    case SEAT:
                        Log.i(targets[0], logStr);
                        break;
                }
            }
            if (enabled) {

                // Worked trace for identical messages: the first sets lastMessage, and the second
                // and third raise repeatCount to 1 and 2 and are written in full. From the fourth
                // on, each writes only a dot.
                if (collapseRepeats) {
                    boolean repeated = false;


                    if (lastMessage == null) {
                        lastMessage = logStr;
                    } else {
                        if (lastMessage.equals(logStr)) {
                            // from the third identical message on, only a dot is written
                            if (repeatCount++ >= 2) {
                                repeated = true;
                                logStr = ".";
                            }
                            // Clearing both fields before the counter overflows makes the next
                            // message count as a first occurrence.
                            if (repeatCount == Integer.MAX_VALUE) {
                                lastMessage = null;
                                repeatCount = 0;
                            }
                        } else {
                            lastMessage = logStr;
                            // A new message after a run of repeats first writes a CRLF, which ends
                            // the line of dots.
                            if (repeatCount != 0) {
                                repeatCount = 0;
                                appendToLog(_R_ENTER);
                            }
                        }
                    }



                    if (repeated) {
                        appendToLog(logStr);
                        // With the default interval of 120, repeatCount reaches 122 after 120 dots
                        // (counts 3 to 122), so a CRLF ends each full row.
                        if (repeatCount >= 2 && (repeatCount - 2) % newlineInterval == 0) {
                            appendToLog(_R_ENTER);
                        }
                    } else {
                        writeEntry(targets, message, errorType, errorText);
                    }
                } else {
                    writeEntry(targets, message, errorType, errorText);
                }
            }
        }
    }

    public static final void setDetailed(boolean detailed) {
        synchronized (KtLog.class) {
            KtLog.detailed = detailed;
        }
    }

    public static void setPrintToLogcat(boolean printToLogcat) {
        KtLog.printToLogcat = printToLogcat;
    }

    /**
     * The given dir is appended to the LogPathHelper base path before matching. An empty argument
     * tries the base path alone.
     */
    public static final void setLogDirectory(String dir) {
        String path=LogPathHelper.getLogPath()+dir;
        Matcher m=pattern.matcher(path);
        if (m.matches()){
            logDir=path;
        }else {
            logDebug("the url is not match file`s dir");
        }

    }

    /**
     * Values below 1 are ignored and the previous setting is kept.
     */
    public static final void setRetentionDays(int retentionDays) {
        synchronized (KtLog.class) {
            if (retentionDays < 1) {
                return;
            }
            KtLog.retentionDays = retentionDays;
        }
    }

    /**
     * File creation runs only when FileUtils2.shouldCreateFile agrees. Failures here are printed,
     * and the append below is still tried.
     */
    public static void writeToFile(String strFile, String msg) {
        File file = new File(strFile);
        try {
            if (FileUtils2.shouldCreateFile(strFile)) {
                if (!file.exists()) {
                    logDebug(file.getPath() + " on created!!!");
                    file.createNewFile();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //删除过期日志文件
        String expiredLogName = findExpiredLogName();
        if (!TextUtils.isEmpty(expiredLogName)) {
            deleteLogFile(expiredLogName);
        }

        String expiredZipName = findExpiredZipName();
        if (!TextUtils.isEmpty(expiredZipName)) {
            deleteLogFile(expiredZipName);
        }

        //压缩昨天日志文件
        String yesterdayLogName = findYesterdayLogName();
        if (!TextUtils.isEmpty(yesterdayLogName)) {
            // Queued on each write while yesterday's .log exists. zipLogFile checks again that the
            // file exists, so tasks that run after it was archived return early.
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    archiveLogFile(yesterdayLogName);
                }
            });
        }

        FileOutputStream outStream = null;
        OutputStreamWriter writer = null;
        try {
            // Opened in append mode, so each call adds to the day's file. The writer is closed
            // before the stream in finally.
            outStream = new FileOutputStream(file, true);
            writer = new OutputStreamWriter(outStream, "UTF-8");
            writer.write(msg);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * logStr here holds the error text. Detailed format: timestamp [TYPE] SimpleClass: message;
     * Method：m(); Target: full.Class: line, then the error text and CRLF. Otherwise: timestamp
     * [TYPE] message, then the error text and CRLF.
     */
    public static void writeEntry(String[] targets, String message, LogType errorType, String logStr) {
        StringBuffer sb = new StringBuffer();

        String timestamp = getCurrentTimestamp();
        String prefix = timestamp + _L + errorType + _R;

        if (detailed) {
            sb.append(message).append("; " + targets[1] + targets[2]).append(logStr);
            appendToLog(prefix + targets[0] + _COLON + sb.toString() + _R_ENTER);
        } else {
            sb.append(prefix).append(message).append(logStr);
            appendToLog(sb.toString() + _R_ENTER);
        }
    }

    /**
     * Today's file is logDir plus yyyyMMdd.log. Exceptions are printed and dropped, so logging
     * never throws to callers.
     */
    public static void appendToLog(String text) {
        if (enabled) {
            try {
                if (TextUtils.isEmpty(logDir)) {
                    setLogDirectory("");
                }
                String filePath = logDir + getTodayFileDate() + EXTENSION_NAME;
                // 验证存储空间是否充足
                if ((StorageUtils.getAvailableSpace() / 1024 / 1024) < 100) {
                    writeToFile(filePath, "SD card space is insufficient" + _R_ENTER);
                } else {
                    writeToFile(filePath, text);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
