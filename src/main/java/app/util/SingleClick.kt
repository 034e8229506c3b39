package app.util

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：a click within [interval] ms of the last accepted one on this view is ignored.
 */
fun View.singleClick(interval: Long = 500L, block: (View) -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        // -1 until the first click, so the first click always goes through.
        private var lastClickAt = -1L

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            if (lastClickAt >= 0 && now - lastClickAt < interval) {
                return
            }
            lastClickAt = now
            block(v)
        }
    })
}
