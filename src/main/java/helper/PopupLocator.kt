package helper

import android.view.View

object PopupLocator {

    /**
     * Measures [contentView] and returns the window position [x, y] at which a popup holding it
     * sits just below [anchor]: y is the anchor's bottom in its window, x the anchor's left, moved
     * left when needed so the content stays inside the window.
     */
    fun locate(anchor: View, contentView: View): IntArray {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        contentView.measure(unspecified, unspecified)

        val anchorLoc = IntArray(2)
        anchor.getLocationInWindow(anchorLoc)

        val windowWidth = anchor.rootView.width
        var x = anchorLoc[0]
        if (windowWidth > 0 && x + contentView.measuredWidth > windowWidth) {
            x = (windowWidth - contentView.measuredWidth).coerceAtLeast(0)
        }
        val y = anchorLoc[1] + anchor.height
        return intArrayOf(x, y)
    }
}
