/*
 * Exercises WebActivity under Robolectric. Each test opens it on a page of the shared test server,
 * finds the WebView inside the activity's layout, and calls the appManage JavaScript bridge
 * directly, as the page would. Answers to the page are checked as the last evaluated JavaScript or
 * loaded URL, and screens the bridge opens are checked as the next started intent. setUp fixes the
 * App globals that cookies and login logic read, so results do not depend on test order. Login,
 * logout and push forwarding are checked against DataStore values and the device tokens the server
 * recorded.
 */
package com.lanrirex.idma.ui.web

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.TextView
import androidx.datastore.preferences.core.Preferences
import com.blankj.utilcode.util.SPUtils
import com.lanrirex.idma.R
import com.lanrirex.idma.TestServer
import com.lanrirex.idma.app.App
import com.lanrirex.idma.interfac.AndroidInterface
import com.lanrirex.idma.push.XGPushManage
import com.lanrirex.idma.ui.UploadLogActivity
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import com.lanrirex.idma.ui.version.UpdateActivity
import helper.SystemHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import com.lanrirex.idma.settleMain
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import storage.PreferenceKeys
import storage.dataStore
import update.UpdateInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    private val page = "http://127.0.0.1:18089/demo/app-login/"
    private val msg = "http://127.0.0.1:18089/demo/msg?id=1"
    private val home = "http://127.0.0.1:18089/demo/home"

    @After
    fun settle() = settleMain()

    @Before
    fun setUp() {
        // Read only so the shared test server exists before the activity loads its page.
        TestServer.server
        App.isRelease = true
        // One test turns update disabling on; resetting it here keeps versionUpdate starting
        // UpdateActivity in the others.
        SystemHelper.updateDisabled = false
        App.groupId = "G1001"
        App.groupName = "演示"
        App.language = "zh-CN"
        // Several tests rely on homeUrl starting empty: backTwice sets it, and the logout paths
        // wait for it to return to empty.
        App.homeUrl = ""
        App.tel = ""
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(cond: () -> Boolean) {
        // Up to 100 rounds of idling and 50 ms sleeps, about 5 s, returning as soon as cond holds.
        repeat(100) { idle(); if (cond()) return; Thread.sleep(50) }
        fail("timed out")
    }

    private fun stored(key: Preferences.Key<String>) = runBlocking { App.context.dataStore.data.first()[key] }

    /**
     * Depth-first search of the view tree for the first WebView; null when there is none.
     */
    private fun webIn(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webIn(g.getChildAt(it)) } }

    /**
     * Builds the activity with WebActivity.newIntent and returns it together with its WebView and
     * the object registered under appManage. Robolectric's WebView shadow keeps that object, so
     * tests can call it without running JavaScript.
     */
    private fun open(url: String = page, push: String? = null): Triple<WebActivity, WebView, AndroidInterface> {
        val a = Robolectric.buildActivity(WebActivity::class.java, WebActivity.newIntent(App.context, url, push)).setup().get()
        idle()
        val web = webIn(a.binding.linearLayout)!!
        return Triple(a, web, shadowOf(web).getJavascriptInterface("appManage") as AndroidInterface)
    }

    /**
     * Pops the next intent recorded for this activity; each call consumes one, and null means none
     * is left.
     */
    private fun next(a: WebActivity): Intent? = shadowOf(a).nextStartedActivity

    @Test
    fun loadsPageWithCookiesAndAnswersPage() {
        val (a, web, ai) = open()
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        val cookies = CookieManager.getInstance().getCookie(page)
        listOf("topGroupId=G1001", "topGroupName=演示", "yc-language=zh-CN", "userAgent=IDMA-Android(v1.0.0)")
            .forEach { assertTrue(cookies, cookies.contains(it)) }
        ai.getAppVersion(); idle()
        assertEquals("javascript:setAppVersion('1.0.0')", shadowOf(web).lastEvaluatedJavascript)
        App.cacheDir = a.cacheDir.path // on a device both are /data/data/<package>/cache
        com.blankj.utilcode.util.Utils.init(a.application) // utilcode keeps the app of an earlier test
        File(a.cacheDir, "c").writeBytes(ByteArray(3072))
        val webCache = File(a.cacheDir, "WebView/x").apply { parentFile!!.mkdirs(); writeText("x") }
        ai.getCache(); idle()
        assertEquals("javascript:setCache('3')", shadowOf(web).lastEvaluatedJavascript)
        ai.removeCache(); idle()
        assertFalse(webCache.exists())
        ai.getCache(); idle()
        assertEquals("javascript:setCache('0')", shadowOf(web).lastEvaluatedJavascript)
        ai.reloadWeb("1"); idle()
        assertTrue(App.isDebug)
        ai.reloadWeb("0"); idle()
        assertEquals("javascript:window.location.reload(true)", shadowOf(web).lastLoadedUrl)
        assertTrue(App.isDebug)
        ai.reloadWeb("2"); idle()
        assertFalse(App.isDebug)
        ai.updateOrientation("1"); idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.requestedOrientation)
        ai.updateOrientation("0"); idle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
    }

    @Test
    fun pageCallsOpenScreens() {
        val (a, _, ai) = open()
        ai.openExternalBrowser("https://example.com/x"); idle()
        next(a)!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://example.com/x", it.dataString) }
        ai.openNewWebView(msg); idle()
        next(a)!!.let { assertEquals(WebActivity::class.java.name, it.component!!.className); assertEquals(msg, it.getStringExtra("url")) }
        val json = """{"downloadUrl":"$page.apk","updateContent":"新","version":"2.0.0","isForceUpdate":"1"}"""
        ai.versionUpdate(json); idle()
        val info = next(a)!!.getParcelableExtra<UpdateInfo>(UpdateActivity.KEY_BEAN)!!
        assertEquals(listOf("新", "$page.apk", 1), listOf(info.content, info.packageUrl, info.strategy))
        SystemHelper.updateDisabled = true
        ai.versionUpdate(json)
        ai.uploadLog(); idle()
        assertEquals(UploadLogActivity::class.java.name, next(a)!!.component!!.className)
        assertNull(next(a))
        ai.back(); idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun loginCallsSaveSessionAndLogoutClearsIt() {
        XGPushManage.getInstance(App.context).registerPush(); idle()
        val token = SPUtils.getInstance().getString(App.context.getString(R.string.sp_key_XG_push_token))
        assertTrue(token.isNotEmpty())
        val (a, _, ai) = open(push = msg)
        App.extras["keystr"] = "old"
        // loginSuccess stores the home URL and empties App.extras, which was seeded just before to
        // prove it.
        ai.loginSuccess(home)
        waitFor { App.homeUrl == home }
        assertTrue(App.extras.isEmpty())
        assertEquals(home, stored(PreferenceKeys.HOME_URL))
        // An object with only groupUrl must not be saved; settleMain lets any such write finish
        // before the check.
        ai.loginSuccessWithObject("""{"groupUrl":"http://127.0.0.1:18089/lost"}""")
        settleMain()
        assertFalse(stored(PreferenceKeys.GROUP_URL).orEmpty().contains("lost"))
        // A full object saves groupUrl with a trailing slash added, plus the login type and phone.
        // It also registers the device token under the key G1001/13800000001.
        ai.loginSuccessWithObject("""{"groupUrl":"http://127.0.0.1:18089/demo","groupLoginType":"1","userPhone":"13800000001"}""")
        waitFor { App.tel == "13800000001" && TestServer.server.deviceTokens()["G1001/13800000001"] == token }
        assertEquals(listOf("http://127.0.0.1:18089/demo/", "1"), listOf(App.groupUrl, App.loginType))
        assertEquals(listOf("http://127.0.0.1:18089/demo/", "1", "13800000001"),
            listOf(PreferenceKeys.GROUP_URL, PreferenceKeys.LOGIN_TYPE, PreferenceKeys.TEL).map { stored(it) })
        // Because the push URL is http, it opens with token= and the Uri-encoded home URL
        // appended.
        val withToken = "$msg&token=" + Uri.encode(home)
        assertEquals(withToken, next(a)!!.getStringExtra("url"))

        // Logout clears the home URL, finishes the activity and opens the phone login carrying the
        // same tokenized push URL.
        val (b, _, bi) = open(push = msg)
        bi.logout()
        waitFor { App.homeUrl == "" }
        assertEquals("", stored(PreferenceKeys.HOME_URL))
        val login = next(b)!!
        assertEquals(LoginPhoneActivity::class.java.name, login.component!!.className)
        assertEquals(withToken, login.getStringExtra("PUSH_URL"))
        assertTrue(b.isFinishing)
    }

    @Test
    fun pushUrlOpenedOnlyWhenLoggedInAndTokenOnlyForNonHttps() {
        val https = "https://example.com/msg"
        val (a, _, ai) = open(push = https)
        ai.loginSuccessWithObject("""{"groupUrl":"http://127.0.0.1:18089/demo","groupLoginType":"0","userPhone":"13800000009"}""")
        waitFor { App.tel == "13800000009" }
        assertNull(next(a))
        App.homeUrl = home
        ai.logout()
        waitFor { App.homeUrl == "" }
        assertEquals(https, next(a)!!.getStringExtra("PUSH_URL"))
        val (b, _, bi) = open()
        bi.logout(); idle()
        next(b)!!.let { assertEquals(LoginPhoneActivity::class.java.name, it.component!!.className); assertNull(it.getStringExtra("PUSH_URL")) }
    }

    @Test
    fun backTwiceOnHomePageExits() {
        App.homeUrl = page
        val a = open().first
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back)); idle()
        assertEquals("再按一次退出IDMA", ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text)
        assertFalse(a.isFinishing)
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun permissionPopupAndSslCancel() {
        val (a, web) = open()
        // Calls the WebView's chrome client directly with a request from page for the given
        // resources; grant and deny do nothing here.
        fun ask(vararg res: String) = shadowOf(web).webChromeClient!!.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(page)
            override fun getResources() = arrayOf(*res)
            override fun grant(r: Array<String>?) {}
            override fun deny() {}
        })
        fun popText() = a.permissionPop!!.contentView.findViewById<TextView>(R.id.tv_permission_content).text.toString()
        ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
        assertTrue(a.permissionPop!!.isShowing)
        assertEquals(a.getString(R.string.kt_permission_tip_camera_scan), popText())
        shadowOf(a.application).grantPermissions(Manifest.permission.CAMERA)
        ask(PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE)
        assertEquals(a.getString(R.string.kt_permission_tip_file), popText())
        var cancelled = false
        // The SslError passed is null; only whether the handler's cancel runs is observed.
        shadowOf(web).webViewClient.onReceivedSslError(web, object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
        }, null)
        assertTrue(cancelled)
    }
}
