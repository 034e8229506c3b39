package utils

import android.content.Context

object AppUtils2 {

    /**
     * @return the app's package name: App logs it at start and builds its cache path
     * /data/data/<package>/cache from it.
     */
    fun getAppInfo(context: Context): String = context.packageName
}
