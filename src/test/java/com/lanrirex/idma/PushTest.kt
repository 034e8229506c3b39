/*
 * Robolectric tests of push handling through the Tencent push SDK. XGPushManage registration
 * stores the push token in SPUtils. Feedback broadcasts for shown and clicked notifications change
 * the badge count and route to a screen. deliver builds the feedback intent with a custom-content
 * JSON carrying the url, then idles the looper so the app's handling finishes. Whether a click
 * opens the web page or the splash depends on whether App.homeUrl is set.
 */
package com.lanrirex.idma

import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.lanrirex.idma.app.App
import com.lanrirex.idma.push.XGPushManage
import com.lanrirex.idma.ui.SplashActivity
import com.lanrirex.idma.ui.web.WebActivity
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val url = "https://h5.example/msg?id=7"

    private fun deliver(type: String) {
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.packageName)
            .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, type)
            .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"url\":\"$url\"}"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registerStoresTokenAndFailureEmptiesIt() {
        // SPUtils must not be used before Utils is initialised.
        Utils.init(app)
        val key = app.getString(R.string.sp_key_XG_push_token)
        // The looper is idled so any callback posted to the main thread has run before the token
        // is read.
        XGPushManage.getInstance(app).registerPush()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SPUtils.getInstance().getString(key).isNotEmpty())

        // a store that keeps no push config: registration fails
        val noConfig = object : ContextWrapper(app) {
            // A counter that changes the preferences name on every call, so each read opens a
            // fresh, empty store and no earlier write is ever seen.
            var n = 0
            // Returning itself keeps any caller that asks for the application context on this
            // wrapper instead of the real app.
            override fun getApplicationContext() = this
            override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
                super.getSharedPreferences(name + n++, mode)
        }
        XGPushManage.getInstance(noConfig).registerPush()
        shadowOf(Looper.getMainLooper()).idle()
        // The default 'x' proves the key holds an empty value rather than being absent.
        assertEquals("", SPUtils.getInstance().getString(key, "x"))
    }

    @Test
    fun clickWhileLoggedInOpensPushPageAndBadgeCounts() {
        // A non-empty homeUrl is the logged-in case.
        App.homeUrl = "https://h5.example/home"
        val badge = XGPushConfig.getBadgeNum(app)
        // Showing raises the badge by one, and the click below lowers it back.
        deliver(XGPushBaseReceiver.FEEDBACK_SHOWED)
        assertEquals(badge + 1, XGPushConfig.getBadgeNum(app))
        deliver(XGPushBaseReceiver.FEEDBACK_CLICKED)
        assertEquals(badge, XGPushConfig.getBadgeNum(app))
        val next = shadowOf(app).nextStartedActivity
        assertEquals(WebActivity::class.java.name, next.component!!.className)
        // App.homeUrl is URI-encoded and appended as the token parameter; '&' joins it because the
        // url already has a query.
        assertEquals("$url&token=" + Uri.encode(App.homeUrl), next.getStringExtra("url"))
    }

    @Test
    fun clickWhileLoggedOutOpensSplashWithPushUrl() {
        // An empty homeUrl is the logged-out case.
        App.homeUrl = ""
        deliver(XGPushBaseReceiver.FEEDBACK_CLICKED)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals(url, next.getStringExtra(SplashActivity.PUSH_URL))
        // A start from the application context needs NEW_TASK, and CLEAR_TASK drops any screens
        // still open.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }
}
