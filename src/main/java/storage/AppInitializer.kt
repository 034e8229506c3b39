package storage

import android.app.Application

/**
 * 存储相关初始化：在读取隐私协议同意状态之前调用，把应用 context 交给需要它的存储工具。
 * The DataStore itself (storage.dataStore) needs no setup beyond a context.
 */
class AppInitializer private constructor() {

    fun init(app: Application) {
        StorageUtils.init(app)
    }

    companion object {
        private val INSTANCE = AppInitializer()

        @JvmStatic
        fun instance(): AppInitializer = INSTANCE
    }
}
