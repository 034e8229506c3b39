package update

import android.content.Context
import android.net.Uri
import android.os.Environment
import download.DownloadInfo
import android.app.DownloadManager as SystemDownloadManager

/**
 * 安装包下载：through the system DownloadManager into the app's external files dir
 * (Android/data/<package>/files/Download), so the finished file's path holds the package name.
 */
class DownloadManager {

    /**
     * Enqueues the download of [url]; the notification shows [title] and [description] while
     * running and after completion.
     *
     * @return the download id, for [query]
     */
    fun enqueue(context: Context, url: String, title: String, description: String): Long {
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment?.takeIf { it.isNotEmpty() } ?: "update.apk"
        val request = SystemDownloadManager.Request(uri)
            .setTitle(title)
            .setDescription(description)
            .setMimeType(ApkInstaller.APK_MIME_TYPE)
            .setNotificationVisibility(SystemDownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName)
        return systemManager(context).enqueue(request)
    }

    /**
     * @return the state of download [id] (status as DownloadManager.STATUS_*: 2 running,
     * 8 successful; local file URI; bytes so far and total), or null when the id is unknown
     */
    fun query(context: Context, id: Long): DownloadInfo? {
        val cursor = systemManager(context).query(SystemDownloadManager.Query().setFilterById(id))
            ?: return null
        cursor.use { c ->
            if (!c.moveToFirst()) {
                return null
            }
            val info = DownloadInfo()
            info.status = c.getInt(c.getColumnIndexOrThrow(SystemDownloadManager.COLUMN_STATUS))
            info.localUrl = c.getString(c.getColumnIndexOrThrow(SystemDownloadManager.COLUMN_LOCAL_URI)) ?: ""
            info.downloaded = c.getLong(c.getColumnIndexOrThrow(SystemDownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            info.total = c.getLong(c.getColumnIndexOrThrow(SystemDownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            return info
        }
    }

    private fun systemManager(context: Context): SystemDownloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as SystemDownloadManager
}
