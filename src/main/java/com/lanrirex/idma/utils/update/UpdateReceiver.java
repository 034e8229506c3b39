package com.lanrirex.idma.utils.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;
import java.util.HashSet;

import com.blankj.utilcode.util.AppUtils;
import com.lanrirex.android.apphelper.log.KtLog;

import download.DownloadInfo;
import update.ApkInstaller;
import update.DownloadManager;

/**
 * The type Update receiver.<br>
 * 自动更新接收者
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            try {
                //下载完成的任务id
                long id = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The id is -1 when the extra is missing; the query still runs, and any exception
                // it throws is caught below.
                DownloadInfo info = new DownloadManager().query(context, id);
                // Downloads whose path lacks the package name are skipped without logging.
                if (info.localUrl.contains(context.getPackageName())) {
                    String apkPath = info.localUrl.replaceAll("file://", "");
                    if (!isSameAppAndSigner(context, apkPath)) {
                        KtLog.logError("UpdateReceiver apk package or signature mismatch>>>" + apkPath);
                        return;
                    }
                    ApkInstaller.install(context, apkPath,
                            AppUtils.getAppPackageName() + ".fileProvider");
                }
            } catch (Exception e) {
                KtLog.logError("UpdateReceiver Exception>>>" + e);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isSameAppAndSigner(Context context, String apkPath)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // Returns false for an archive that cannot be parsed, has no signatures, or declares a
        // different package.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        // A NameNotFoundException thrown here propagates to the catch in onReceive.
        PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (installed.signatures == null) {
            return false;
        }
        // Set comparison ignores order and duplicates, but both sets must match exactly: installed
        // {A} against archive {A, B} returns false.
        return new HashSet<Signature>(Arrays.asList(installed.signatures))
                .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
    }
}
