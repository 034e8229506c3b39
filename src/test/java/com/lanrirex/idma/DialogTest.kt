/*
 * Robolectric tests of both confirm-dialog builders and of the login screen's loading dialog. The
 * confirm tests share one counter across both builders, so each check expects the running total.
 * The loading test shows the dialog twice and needs a single dismiss to close both.
 */
package com.lanrirex.idma

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.dialog.ConfirmDialog
import app.dialog.ConfirmDialogV2
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // OK has a listener: it runs and the dialog stays; Cancel has none: it dismisses.
    private fun clickThrough(dialog: Dialog, ran: () -> Boolean) {
        // Idling after show lets work posted during show run before the views are read.
        dialog.show()
        idle()
        val msg = dialog.findViewById<TextView>(R.id.tvContent)
        // LinkMovementMethod is what makes a URLSpan clickable in a TextView; without it the link
        // shows as plain text.
        assertTrue(msg.movementMethod is LinkMovementMethod)
        // Exactly one span proves the message was kept as a Spanned; flattening it to a String
        // would leave zero.
        assertEquals(1, (msg.text as Spanned).getSpans(0, msg.length(), URLSpan::class.java).size)
        dialog.findViewById<View>(R.id.tvPositive).performClick()
        assertTrue(ran())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tvNegative).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun confirmDialogsRunTheirListenerOrDismiss() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The span covers characters 2 to 6 of the six-character text, that is, its last four.
        val link = SpannableString("阅读隐私政策").apply { setSpan(URLSpan("http://x/"), 2, 6, 0) }
        // Shared counter: the second dialog's check expects 2 because the first click already
        // counted.
        var ok = 0
        clickThrough(ConfirmDialog.Builder(activity).setMessage(link)
            .setPositiveListener { _, _ -> ok++ }.create()) { ok == 1 }
        clickThrough(ConfirmDialogV2.Builder(activity).setMessage(link)
            .setPositiveListener { _, _ -> ok++ }.create()) { ok == 2 }
        // two dialogs built before either is shown each keep their own text
        fun both(make: (String) -> Dialog) {
            // Both are created before either is shown, so a message kept in state shared between
            // builders would show the second text in both.
            val (first, second) = make("甲") to make("乙")
            first.show(); second.show()
            assertEquals("甲", first.findViewById<TextView>(R.id.tvContent).text.toString())
            assertEquals("乙", second.findViewById<TextView>(R.id.tvContent).text.toString())
        }
        both { ConfirmDialog.Builder(activity).setMessage(it).create() }
        both { ConfirmDialogV2.Builder(activity).setMessage(it).create() }
    }

    @Test
    fun loadingShownWithItsImageAndHidden() {
        TestServer.server
        val activity = Robolectric.buildActivity(LoginPhoneActivity::class.java).setup().get()
        // Called twice and the first dialog is kept, to check that one dismiss closes it as well.
        activity.showLoadingDialog()
        val first = activity.loadingDialog.dialog
        activity.showLoadingDialog()
        val inner = activity.loadingDialog.dialog
        assertTrue(inner.isShowing)
        val image = inner.findViewById<ImageView>(R.id.imgLoading)
        var n = 0
        // The image loads asynchronously; this polls up to 100 times, 50 ms apart (about five
        // seconds), idling the looper each time.
        while (image.drawable == null && n++ < 100) { idle(); Thread.sleep(50) }
        assertNotNull(image.drawable)
        activity.dismissLoadingDialog()
        assertFalse(inner.isShowing)
        // The first dialog must be closed too, so repeated show calls leave no dialog behind.
        assertFalse(first.isShowing)
    }
}
