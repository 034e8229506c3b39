/*
 * Tests the update flow. It covers the login screen's version check against the local server and
 * UpdateActivity for optional (strategy 0) and forced (strategy 1) updates, with its
 * DownloadManager progress and install step. It also covers the download-complete receiver, which
 * installs only an archive of this package signed like the installed app. Robolectric's
 * ShadowDownloadManager records the requests. Tests set a request's size, bytes and status by hand
 * and let waitFor poll until the screen reacts.
 */
package com.lanrirex.idma.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.lanrirex.idma.R
import com.lanrirex.idma.TestServer
import com.lanrirex.idma.app.App
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import com.lanrirex.idma.ui.version.UpdateActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import update.UpdateInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val dm = app.getSystemService(DownloadManager::class.java)
    /**
     * Its file name reappears as the downloaded file in the install URI.
     */
    private val url = "http://127.0.0.1:18089/download/idma-2.0.0.apk"

    /**
     * Polls up to 101 times, 50 ms apart, idling the main looper. It returns quietly on timeout,
     * so each caller asserts afterwards.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
    }

    /**
     * Builds the screen from the same intent the app creates, carrying the content, the download
     * URL and the strategy.
     */
    private fun open(strategy: Int, content: String = "") = Robolectric.buildActivity(UpdateActivity::class.java,
        UpdateActivity.createIntent(app, UpdateInfo(content, url, strategy))).setup().get()

    /**
     * Null while no toast has been shown, which keeps waitFor conditions false instead of
     * throwing.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    // FileProvider keeps the roots it found (in an earlier test's temp folder) in a static cache
    @Before
    fun clearFileProviderCache() = ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()

    @Test
    fun newerVersionOpensUpdateScreenEqualOneDoesNot() {
        TestServer.server
        // Set explicitly, since static App fields keep whatever an earlier test left.
        App.loginType = "0"
        App.isRelease = false
        Robolectric.buildActivity(LoginPhoneActivity::class.java).setup()
        var next: Intent? = null
        // The version check is asynchronous, so this waits for the started activity.
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        assertEquals(UpdateActivity::class.java.name, next!!.component!!.className)
        assertEquals("1.优化登录流程\n2.修复已知问题", next!!.getParcelableExtra<UpdateInfo>(UpdateActivity.KEY_BEAN)!!.content)

        // Makes the installed version equal to the server's newest, so the check should only show
        // a toast.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "2.0.0"
        App.isRelease = false
        Robolectric.buildActivity(LoginPhoneActivity::class.java).setup()
        waitFor { toast() == "已是最新版本" }
        assertEquals("已是最新版本", toast())
        // No update screen is opened for an equal version.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun optionalScreenCancelsOrEnqueuesForcedOneStays() {
        val optional = open(0)
        // With empty content, the version text shows the fixed new-version title.
        assertEquals("发现新版本", text(optional, R.id.updateVersion))
        optional.findViewById<View>(R.id.tvCancel).performClick()
        assertTrue(optional.isFinishing)
        // Cancel finishes the screen with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(optional).resultCode)

        val again = open(0)
        // Update enqueues a download and returns RESULT_OK with the info, whose downId names the
        // enqueued request.
        again.findViewById<View>(R.id.tvUpdate).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)
        val info = shadowOf(again).resultIntent.getParcelableExtra<UpdateInfo>(UpdateActivity.KEY_BEAN)!!
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(info.downId)).uri.toString())

        val forced = open(1, "必须更新")
        assertEquals("必须更新", text(forced, R.id.updateVersion))
        // The forced screen has no cancel button and ignores Back, so it cannot be left without
        // updating.
        assertEquals(View.GONE, forced.findViewById<View>(R.id.tvCancel).visibility)
        forced.onBackPressed()
        assertFalse(forced.isFinishing)
    }

    @Test
    fun failedDownloadCanBeRetried() {
        val forced = open(1)
        val button = forced.findViewById<TextView>(R.id.tvUpdate)
        button.performClick()
        // The button stays disabled while the download runs.
        assertFalse(button.isEnabled)
        // Marks request 0 failed; the screen is expected to re-enable the button with its start
        // text.
        Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(0)).status = DownloadManager.STATUS_FAILED
        waitFor { button.isEnabled }
        assertEquals("开始下载新版本", button.text.toString())
        button.performClick()
        // The retry enqueues a new request, with id 1.
        val retry = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(1))
        // 100 of 200 bytes shows as 50% on the button.
        retry.totalSize = 200
        retry.bytesSoFar = 100
        retry.status = DownloadManager.STATUS_RUNNING
        waitFor { button.text.toString() == "50%" }
        assertEquals("50%", button.text.toString())
    }

    @Test
    fun finishedDownloadOpensInstaller() {
        val forced = open(1)
        forced.findViewById<View>(R.id.tvUpdate).performClick()
        // download ids restart at 0 in each test
        val request = Shadow.extract<ShadowDownloadManager.ShadowRequest>(shadowOf(dm).getRequest(0))
        request.totalSize = 200
        request.bytesSoFar = 100
        request.status = DownloadManager.STATUS_RUNNING
        waitFor { text(forced, R.id.tvUpdate) == "50%" }
        assertEquals("50%", text(forced, R.id.tvUpdate))
        // On success the button switches to install.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        waitFor { text(forced, R.id.tvUpdate) == "立即安装" }
        forced.findViewById<View>(R.id.tvUpdate).performClick()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's FileProvider, not a file path.
        assertEquals("content://com.lanrirex.idma.fileProvider/external_files/Download/idma-2.0.0.apk", install.data.toString())
    }

    @Test
    fun receiverInstallsOnlyOwnPackageWithSameSigners() {
        val pm = shadowOf(app.packageManager)
        // Sets the installed app's signer so downloaded archives can be compared against it.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0102"))
        val dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        // Enqueues a download to a file whose archive info reports the given package and signer,
        // broadcasts its completion, and returns the started activity, if any.
        fun complete(pkg: String, signer: String): Intent? {
            val file = File(dir, "$pkg-$signer.apk")
            // Archive info is registered for the file's path, which is also the download
            // destination below.
            pm.setPackageArchiveInfo(file.path, PackageInfo().apply { packageName = pkg; signatures = arrayOf(Signature(signer)) })
            val id = dm.enqueue(DownloadManager.Request(Uri.parse(url)).setDestinationUri(Uri.fromFile(file)))
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app).nextStartedActivity
        }
        // Another package with the same signer: nothing is started.
        assertNull(complete("com.other.app", "0102"))
        // The app's own package with a different signer: nothing is started.
        assertNull(complete(app.packageName, "0a0b"))
        // Only the app's own package with a matching signer starts the installer.
        assertEquals(Intent.ACTION_VIEW, complete(app.packageName, "0102")?.action)
    }
}
