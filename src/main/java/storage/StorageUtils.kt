package storage

import android.content.Context

/**
 * 存储空间工具。The log folder lives in the app's files dir, so the free space of that file
 * system is what the log checks before writing.
 */
object StorageUtils {

    private var appContext: Context? = null

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /**
     * @return bytes free for this app in the file system of its files dir
     * @throws IllegalStateException when init has not been called yet
     */
    @JvmStatic
    fun getAvailableSpace(): Long {
        val context = checkNotNull(appContext) { "StorageUtils.init(context) has not been called" }
        return context.filesDir.usableSpace
    }
}
