package helper

import android.app.Activity
import android.graphics.Color
import com.gyf.immersionbar.ImmersionBar
import com.lanrirex.idma.R

object StatusBarHelper {

    /**
     * 设置状态栏样式：mode 0 is a white bar with dark icons, any other mode a black bar with light
     * icons. The content stays below the status bar in both.
     */
    fun setMode(activity: Activity, mode: Int) {
        if (mode == 0) {
            ImmersionBar.with(activity)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init()
        } else {
            ImmersionBar.with(activity)
                .statusBarColorInt(Color.BLACK)
                .statusBarDarkFont(false)
                .fitsSystemWindows(true)
                .init()
        }
    }
}
