package startup

import android.app.Application
import com.lanrirex.android.apphelper.utils.LogPathHelper
import storage.StorageUtils

/**
 * 应用启动器：在 App.initLog() 之前调用。
 * KtLog writes every line into LogPathHelper's folder after asking StorageUtils for the free
 * space, so both get the app context here, before the first line is logged.
 */
object AppStarter {

    fun start(app: Application) {
        LogPathHelper.init(app)
        StorageUtils.init(app)
    }
}
