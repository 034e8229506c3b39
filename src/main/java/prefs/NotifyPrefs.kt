package prefs

import android.content.Context
import android.content.SharedPreferences
import com.lanrirex.idma.app.App

/**
 * 通知提醒弹窗的开关：the prompt to turn notifications on is shown once, then this flag is
 * cleared.
 */
object NotifyPrefs {

    private const val PREFS_NAME = "notify_prefs"
    private const val KEY_SHOW_NOTIFY_DIALOG = "show_notify_dialog"

    private val prefs: SharedPreferences
        get() = App.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun shouldShowNotifyDialog(): Boolean = prefs.getBoolean(KEY_SHOW_NOTIFY_DIALOG, true)

    @JvmStatic
    fun setShowNotifyDialog(show: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_NOTIFY_DIALOG, show).apply()
    }
}
