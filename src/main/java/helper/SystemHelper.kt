package helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.app.App

object SystemHelper {

    /**
     * 是否关闭版本更新。The one switch the update paths (version check, the page's versionUpdate)
     * ask; updates are on unless this is set.
     */
    var updateDisabled = false

    fun isUpdateDisabled(): Boolean = updateDisabled

    /**
     * @return whether the user allows this app's notifications
     */
    fun isNotificationEnabled(): Boolean =
        NotificationManagerCompat.from(App.context).areNotificationsEnabled()

    /**
     * 打开本应用的通知设置页 (the app's details page before Android 8, which has no such page).
     */
    fun openNotificationSettings(activity: Activity) {
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.packageName, null))
        }
        activity.startActivity(intent)
    }

    /**
     * 用外部浏览器打开地址。
     */
    fun openBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            KtLog.logError("openBrowser no activity for>>>$url")
        }
    }
}
