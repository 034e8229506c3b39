package helper

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.lanrirex.idma.app.App

object ResourceHelper {

    /**
     * @return the colour value of a colour resource
     */
    @ColorInt
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(App.context, resId)
}
