/*
 * Tests KtLog file logging and UploadLogActivity. KtLog keeps its folder, last message and repeat
 * count in shared fields, so every test starts from an emptied log folder and reset fields. The
 * logging tests read today's file directly. The archive test waits on KtLog.EXECUTOR before
 * checking the folder. The upload test clicks a row in the activity's list and reads the resulting
 * toast.
 */
package com.lanrirex.idma.log

import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.android.apphelper.utils.LogPathHelper
import com.lanrirex.idma.TestServer
import com.lanrirex.idma.ui.UploadLogActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

@RunWith(RobolectricTestRunner::class)
class LogTest {
    private lateinit var dir: String

    @Before
    fun freshLogFolder() {
        dir = LogPathHelper.getLogPath()
        // Files left by earlier tests would change today's content and what the archive step
        // finds.
        File(dir).listFiles()?.forEach { it.delete() }
        KtLog.logDir = dir
        // Repeat tracking compares each message with the last one, so it must start empty.
        KtLog.lastMessage = null
        KtLog.repeatCount = 0
        KtLog.detailed = true
    }

    /**
     * Today's file is the log folder plus the date plus '.log'.
     */
    private fun today() = File(dir + KtLog.getTodayFileDate() + ".log").readText()

    @Test
    fun messageWrittenToTodaysFileDetailedAndShort() {
        KtLog.logInfo("first")
        KtLog.detailed = false
        KtLog.logError("second")
        // The timestamp pattern is the date, then hours, minutes, seconds and milliseconds joined
        // by colons.
        val time = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}"
        // Detailed lines add the caller's method and target; short lines carry only the level and
        // the text. Every line ends in CRLF.
        assertTrue(today(), Regex("$time \\[INFO] \\w+: first; Method：\\w+\\(\\); Target: [\\w.]+: \\d+\r\n" +
                "$time \\[ERROR] second\r\n").matches(today()))
    }

    @Test
    fun thirdRepeatTurnsIntoDots() {
        KtLog.detailed = false
        // Five identical messages: the first three are written, the fourth becomes '..', and the
        // fifth writes nothing. 'next' then resets the count. The final empty item is what follows
        // the last CRLF.
        repeat(5) { KtLog.logInfo("same") }
        KtLog.logInfo("next")
        assertEquals(listOf("same", "same", "same", "..", "next", ""),
            today().split("\r\n").map { it.substringAfter("] ") })
    }

    @Test
    fun yesterdaysLogArchivedAndExpiredOnesDeleted() {
        // A log from one day ago is expected to be zipped and removed on the next log call.
        val yesterday = File(dir + KtLog.getLogFileName(KtLog.getDateDaysAgo(1)))
        yesterday.writeText("old")
        // Both the log and the zip exactly retentionDays old are expected to be deleted.
        val expired = KtLog.getDateDaysAgo(KtLog.retentionDays)
        val expiredFiles = listOf(KtLog.getLogFileName(expired), KtLog.getZipFileName(expired)).map { File(dir + it) }
        expiredFiles.forEach { it.writeText("x") }
        KtLog.logInfo("today")
        // Waits on an empty task submitted to the same executor, so the folder is checked only
        // after that point.
        KtLog.EXECUTOR.submit {}.get()
        assertFalse(yesterday.exists() || expiredFiles.any { it.exists() })
        // Yesterday's zip holds one entry, named like the original file and containing its text.
        ZipFile(dir + KtLog.getZipFileName(KtLog.getDateDaysAgo(1))).use {
            assertEquals("old", it.getInputStream(it.getEntry(yesterday.name)).reader().readText())
        }
    }

    /**
     * Writes a log named by the date, opens the upload screen, clicks the row whose item starts
     * with that name, and returns the toast text or null.
     */
    private fun upload(name: String): String? {
        File(dir, "$name.log").writeText("log of $name")
        val activity = Robolectric.buildActivity(UploadLogActivity::class.java).setup().get()
        // The list is found by position, as the third child of the content root, so a change in
        // layout order breaks this lookup.
        val list = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(2) as ListView
        shadowOf(list).performItemClick((0 until list.count).first { "${list.getItemAtPosition(it)}".startsWith(name) })
        // The upload ends off the main thread; this polls until a toast appears, for at most about
        // five seconds.
        for (i in 0..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(50)
        }
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun logUploadedToServerAndRefusedOneToastsFailure() {
        TestServer.server
        assertEquals("日志上传成功", upload("20200101"))
        // The server received a zip named upload_ plus the date, holding one log renamed the same
        // way and with the original text.
        ZipInputStream(ByteArrayInputStream(TestServer.server.uploads()["upload_20200101.zip"])).use {
            assertEquals("upload_20200101.log", it.nextEntry.name)
            assertEquals("log of 20200101", it.reader().readText())
        }
        // Both local upload files are removed after a successful upload.
        assertFalse(File(dir, "upload_20200101.zip").exists() || File(dir, "upload_20200101.log").exists())

        ShadowToast.reset()
        // A wrong access token set through this property makes the server refuse the upload. It is
        // cleared in finally so later tests use the normal token.
        System.setProperty("idma.logAccessToken", "wrong")
        try {
            assertEquals("日志上传失败", upload("20200102"))
        } finally {
            System.clearProperty("idma.logAccessToken")
        }
        assertNull(TestServer.server.uploads()["upload_20200102.zip"])
    }
}
