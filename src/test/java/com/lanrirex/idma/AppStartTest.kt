/*
 * Robolectric tests of the app's start path: the Application's onCreate, which depends on the
 * privacy-consent flag in DataStore, the splash screen, the notification prompt on the phone-login
 * screen, and restoring that screen after a configuration change. All tests share the one
 * application object from RuntimeEnvironment. Each test therefore writes the consent flag or the
 * static App fields it depends on before building activities. It then idles the main looper so
 * posted work has run before it asserts.
 */
package com.lanrirex.idma

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.datastore.preferences.core.edit
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.lanrirex.idma.api.RetrofitClient
import com.lanrirex.idma.app.App
import com.lanrirex.idma.ui.SplashActivity
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import prefs.NotifyPrefs
import storage.PreferenceKeys
import storage.dataStore
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * The manifest's Application, cast to App so a test can call its onCreate again by hand.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val tokenKey = app.getString(R.string.sp_key_XG_push_token)

    /**
     * runBlocking waits for the DataStore edit to commit, so every following step sees the new
     * value.
     */
    private fun consent(agree: Boolean) = runBlocking { app.dataStore.edit { it[PreferenceKeys.privacyAgreed] = agree } }

    /**
     * Opens a private field by reflection, used to reset static state that libraries hold between
     * the two onCreate runs.
     */
    private fun field(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }

    @Test
    fun onCreateSetsUpServicesOnlyWithConsent() {
        // SPUtils must not be used before Utils is initialised.
        Utils.init(app)
        shadowOf(Looper.getMainLooper()).idle() // what the app's own start posted
        // Clears every trace of an earlier initialisation: the stored token, Bugly's app id and
        // RetrofitClient's cached service. The asserts below then show only what this test's
        // onCreate did.
        SPUtils.getInstance().remove(tokenKey)
        field(CrashReport::class.java, "appId").set(null, null)
        // The Field object is kept so the same static can be read after each run.
        val service = field(RetrofitClient::class.java, "service").apply { set(null, null) }

        consent(false)
        // With consent refused, onCreate must leave all three untouched.
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", SPUtils.getInstance().getString(tokenKey))
        assertFalse(CrashReport.isInitialized())
        assertNull(service.get(null))

        // Same application, now with consent: the second onCreate must register push, start crash
        // reporting and build the API service.
        consent(true)
        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(SPUtils.getInstance().getString(tokenKey).isNotEmpty())
        assertTrue(CrashReport.isInitialized())
        assertNotNull(service.get(null))
    }

    @Test
    fun splashRefusesThisBuildAndRoutesNowhere() {
        // Consent is set so this test does not depend on the flag left by another test.
        consent(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Five seconds of looper time covers any delayed routing the splash posts, so an empty
        // next activity is not just a timer still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val alert = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertEquals("Security Alert", shadowOf(alert).title)
        // No activity may be started; the alert is where the flow ends.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun notifyPromptShowsOnceAndOpensSettings() {
        // Reading the lazy property starts the StubServer on App.apiBaseUrl's port, unless an
        // earlier test already started it.
        TestServer.server
        // Static App fields persist across tests in the same process, so each is set here rather
        // than left to defaults.
        App.isRelease = true
        App.loginType = "0"
        NotifyPrefs.setShowNotifyDialog(true)
        // With notifications disabled and the preference on, the login screen is expected to show
        // the prompt.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val first = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvPositive).performClick()
        // The positive button must open this app's notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(first).nextStartedActivity.action)

        // A second login screen must not add a dialog, even though nothing here resets the
        // preference, so the prompt appears once.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(LoginPhoneActivity::class.java).setup()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun configChangeRestoreRestartsFromSplash() {
        // A saved state carrying this flag makes the screen treat its creation as a restore after
        // a configuration change.
        val saved = Bundle().apply { putBoolean("IS_CONFIG_CHANGE", true) }
        // Only create runs, with the saved bundle, so the restart must be started from onCreate.
        val screen = Robolectric.buildActivity(LoginPhoneActivity::class.java).create(saved).get()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // Exact flag match: a new task that clears the old one, so the splash replaces the whole
        // back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(screen.isFinishing)
    }
}
