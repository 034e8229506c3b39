/*
 * Sets the login screen's status bar with ImmersionBar: white background, dark icons, and content
 * kept below the bar.
 */
package utils

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar
import com.lanrirex.idma.R

object ActivityUtils {

    /**
     * 登录页状态栏：白底黑字，内容留在状态栏下方。
     */
    fun setup(activity: Activity) {
        ImmersionBar.with(activity)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }
}
