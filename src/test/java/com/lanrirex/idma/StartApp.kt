/*
 * Runs the app from its launcher splash screen under Robolectric, with a StubServer on the API
 * port. It prints every visible text on the screen and in any open dialog, then saves a PNG of the
 * screen. The dialog is drawn 960 pixels wide onto the 1080x1920 screen image and centred. The
 * server stops in finally, so a failed run still frees the port.
 */
package com.lanrirex.idma

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanrirex.idma.app.App
import com.lanrirex.idma.ui.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.io.File

/**
 * The README's start command: the manifest's Application and launcher activity under Robolectric,
 * with the stand-in server up; prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val server = StubServer()
        // The port comes from App.apiBaseUrl so the app's API calls reach this server.
        server.start(java.net.URI(App.apiBaseUrl).port)
        try {
            val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = activity.window.decorView
            // Nullable because no dialog may have been shown.
            val dialog: Dialog? = ShadowDialog.getLatestDialog()
            println("== screen: ${activity.javaClass.simpleName}")
            printTexts(screen)
            val bitmap = draw(screen, 1080, 1920)
            if (dialog != null && dialog.isShowing) {
                println("== dialog")
                printTexts(dialog.window!!.decorView)
                // Height 0 selects an unspecified measure, so the dialog takes its natural height.
                val dialogView = draw(dialog.window!!.decorView, 960, 0)
                // Left 60 centres the 960-wide dialog in 1080; the top (1920 - height) / 2 centres
                // it vertically.
                Canvas(bitmap).drawBitmap(dialogView, 60f, (1920f - dialogView.height) / 2, null)
            }
            val png = File("target/screen.png")
            // PNG is lossless, so the quality value 100 has no effect.
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== saved ${png.absolutePath}")
        } finally {
            server.stop()
        }
    }

    private fun printTexts(view: View) {
        // GONE views and all their children are skipped; INVISIBLE ones are still printed.
        if (view.visibility == View.GONE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        // Walks depth-first in child order, so texts print in layout order.
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private fun draw(view: View, width: Int, height: Int): Bitmap {
        // A positive height is measured exactly; otherwise the view chooses its own height.
        val heightSpec = if (height > 0) View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        else View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // At least 1 pixel high, since createBitmap rejects a zero height.
        val bitmap = Bitmap.createBitmap(view.measuredWidth, maxOf(view.measuredHeight, 1), Bitmap.Config.ARGB_8888)
        // A white fill first, so transparent parts of the view come out white in the PNG.
        Canvas(bitmap).apply { drawColor(0xFFFFFFFF.toInt()) }.also { view.draw(it) }
        return bitmap
    }
}
