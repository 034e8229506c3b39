/*
 * Drives the login screens under Robolectric against the shared test server and checks where each
 * path leads. Each test starts from cleared App globals and an empty DataStore. It fills in a
 * phone number or group alias, presses the get-code button, then polls the main looper for the
 * next started activity and reads back what was saved. The phone number picks the outcome: one
 * group goes straight to WebActivity, none goes to the alias screen, and several go to the group
 * list. Scanning is driven by the text ScanManager is told to return for a frame.
 */
package com.lanrirex.idma.ui.login

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lanrirex.idma.R
import com.lanrirex.idma.TestServer
import com.lanrirex.idma.app.App
import com.lanrirex.idma.ui.web.WebActivity
import com.lanrirex.idma.utils.ViewModelFactory
import com.lanrirex.idma.viewstate.LoginUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.lanrirex.idma.settleMain
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import scanner.ScanManager
import storage.PreferenceKeys
import storage.dataStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @After
    fun settle() = settleMain()

    @Before
    fun setUp() {
        // Read only for its side effect, so the shared test server exists before any screen sends
        // a request.
        TestServer.server
        App.isRelease = true // no version check
        // The login URLs asserted below expect loginType=0, which matches this value.
        App.loginType = "0"
        App.tel = ""
        App.groupId = ""
        App.groupAlias = ""
        // Clears every saved preference, so group ids and URLs left by an earlier test cannot
        // satisfy this test's assertions.
        runBlocking { App.context.dataStore.edit { it.clear() } }
    }

    /** The next started activity of [cls], waiting up to 5 s. */
    private fun started(cls: Class<*>): Intent {
        // Each round first drains the main looper so posted work can start the activity, then
        // sleeps 50 ms; 100 rounds give the 5 s limit.
        repeat(100) {
            idle()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                // Only the first started activity is checked, so an unexpected screen fails here
                // instead of being skipped.
                assertEquals(cls.name, next.component!!.className)
                return next
            }
            Thread.sleep(50)
        }
        throw AssertionError("${cls.simpleName} not started")
    }

    /** ToastUtils puts its text in the toast's own view. */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Takes the DataStore's current snapshot from its first emission; a key that was never written
     * gives null.
     */
    private fun saved(key: androidx.datastore.preferences.core.Preferences.Key<String>) =
        runBlocking { App.context.dataStore.data.first()[key] }

    /**
     * Opens the phone screen with createIntent(app, false, push) and optionally ticks the privacy
     * box, where one click toggles it on. It then types tel and presses the get-code button,
     * leaving the caller to wait for the result.
     */
    private fun phoneLogin(tel: String, consent: Boolean = true, push: String? = null): LoginPhoneActivity {
        val a = Robolectric.buildActivity(LoginPhoneActivity::class.java, LoginPhoneActivity.createIntent(app, false, push)).setup().get()
        if (consent) a.findViewById<CheckBox>(R.id.privacyCheck).performClick()
        a.findViewById<EditText>(R.id.phoneEditText).setText(tel)
        a.findViewById<TextView>(R.id.getCodeButton).performClick()
        return a
    }

    /**
     * Same steps on the alias screen, whose intent carries tel and the push URL; the typed text is
     * the group alias.
     */
    private fun aliasLogin(tel: String, alias: String, push: String? = null): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(app, tel, push)).setup().get()
        a.findViewById<EditText>(R.id.phoneEditText).setText(alias)
        a.findViewById<TextView>(R.id.getCodeButton).performClick()
        return a
    }

    @Test
    fun noRequestWithoutConsentAndWrongNumberToasts() {
        // Without consent a popup shows and, over six 50 ms rounds, no screen starts. Ticking the
        // box hides the popup, and the number 12345678901 is then refused with the wrong-number
        // toast.
        val a = phoneLogin("13800000001", consent = false)
        assertTrue(shadowOf(app).latestPopupWindow!!.isShowing)
        repeat(6) { idle(); Thread.sleep(50) }
        assertNull(shadowOf(app).nextStartedActivity)
        a.findViewById<CheckBox>(R.id.privacyCheck).performClick()
        assertFalse(shadowOf(app).latestPopupWindow!!.isShowing)
        a.findViewById<EditText>(R.id.phoneEditText).setText("12345678901")
        // Moves the main looper clock on by one second so delayed tasks queued so far run before
        // the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        a.findViewById<TextView>(R.id.getCodeButton).performClick()
        idle()
        assertEquals("请输入正确的手机号", toast())
    }

    @Test
    fun oneGroupIsSavedAndItsLoginPageOpened() {
        phoneLogin("13800000001")
        val url = started(WebActivity::class.java).getStringExtra("url")
        assertEquals("http://127.0.0.1:18089/demo/app-login/?loginType=0&tel=13800000001", url)
        assertEquals("G1001", saved(PreferenceKeys.GROUP_ID))
        assertEquals("http://127.0.0.1:18089/demo/app-login/", saved(PreferenceKeys.LOGIN_URL))
        assertEquals("G1001" to "demo", App.groupId to App.groupAlias)
    }

    @Test
    fun noGroupOpensAliasLoginWithThePhoneAndPushUrl() {
        val push = "http://127.0.0.1:18089/demo/msg?id=1"
        phoneLogin("13900000000", push = push)
        val intent = started(LoginActivity::class.java)
        assertEquals("13900000000", intent.getStringExtra(LoginActivity.KEY_TEL))
        aliasLogin("13900000000", "demo", intent.getStringExtra("PUSH_URL"))
        assertEquals(push, started(WebActivity::class.java).getStringExtra("PUSH_URL"))
    }

    @Test
    fun severalGroupsOpenTheListWhereThePickedOneIsSavedAndOpened() {
        phoneLogin("13800000002")
        val intent = started(GroupListActivity::class.java)
        assertEquals("13800000002", intent.getStringExtra(LoginActivity.KEY_TEL))
        val list = Robolectric.buildActivity(GroupListActivity::class.java, intent).setup().get()
        idle()
        val rv = list.findViewById<RecyclerView>(R.id.recyclerViewGroup)
        val button = list.findViewById<TextView>(R.id.getCodeButton)
        // Reads the children anew on each call, so checks after a click see the current rows.
        fun rows() = (0 until rv.childCount).map { rv.getChildAt(it) }
        assertEquals(listOf("蓝锐演示集团", "华东分公司", "Global Ops"),
            rows().map { it.findViewById<TextView>(R.id.tv_group_name).text.toString() })
        assertFalse(button.isEnabled)
        rows()[0].performClick()
        idle()
        rows()[1].performClick()
        idle()
        assertEquals(listOf(false, true, false), rows().map { it.findViewById<CheckBox>(R.id.iv_check).isChecked })
        assertTrue(button.isEnabled)
        button.performClick()
        val url = started(WebActivity::class.java).getStringExtra("url")
        assertEquals("http://127.0.0.1:18089/east/app-login/?loginType=0&tel=13800000002", url)
        assertEquals("G1002", saved(PreferenceKeys.GROUP_ID))
    }

    @Test
    fun aliasFoundIsSavedAndItsLoginPageOpened() {
        aliasLogin("13900000000", "demo")
        val url = started(WebActivity::class.java).getStringExtra("url")
        assertEquals("http://127.0.0.1:18089/demo/app-login/?loginType=0&tel=13900000000", url)
        assertEquals("demo", saved(PreferenceKeys.GROUP_ALIAS))
        assertEquals("G1001", App.groupId)
    }

    @Test
    fun aliasNotFoundToastsButNotFor60002() {
        val a = aliasLogin("", "nosuch")
        repeat(100) { if (toast() == null) { idle(); Thread.sleep(50) } }
        assertEquals("群组不存在", toast())
        // With the activity as owner, the provider returns the instance the activity already
        // holds, so the state set below reaches its observer.
        val vm = ViewModelProvider(a, ViewModelFactory())[LoginViewModel::class.java]
        // Reaches the private mutableState field by reflection, so renaming that field breaks this
        // test.
        val state = LoginViewModel::class.java.getDeclaredField("mutableState").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (state.get(vm) as MutableStateFlow<LoginUiState>).value = LoginUiState("请求失败60002")
        idle()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun scannedGroupOpensItsPage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ScanManager.setFrameText("""{"groupId":"G9","groupName":"扫码集团","domainUrl":"http://127.0.0.1:18089/qr","groupAlias":"qr"}""")
        val a = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(app, "")).setup().get()
        a.findViewById<TextView>(R.id.scan).performClick()
        assertEquals("http://127.0.0.1:18089/qr/app-login/", started(WebActivity::class.java).getStringExtra("url"))
        assertEquals("G9" to "qr", App.groupId to App.groupAlias)
        // Resets the frame text so later scans in this JVM find no result.
        ScanManager.setFrameText(null)
    }

    @Test
    fun emptyScanKeepsTheScannerUntilClosed() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val a = Robolectric.buildActivity(LoginActivity::class.java, LoginActivity.newIntent(app, "")).setup().get()
        val decor = a.window.decorView as android.view.ViewGroup
        a.findViewById<TextView>(R.id.scan).performClick()
        idle()
        assertEquals(app.getString(R.string.scan_no_result), toast())
        val flash = decor.findViewById<TextView>(R.id.my_tv_handlerGenerate)
        flash.performClick()
        assertEquals(app.getString(R.string.close_flash), flash.text.toString())
        flash.performClick()
        assertEquals(app.getString(R.string.open_flash), flash.text.toString())
        decor.findViewById<android.view.View>(R.id.my_iv_close).performClick()
        assertNull(decor.findViewById(R.id.my_tv_handlerGenerate))
    }
}
