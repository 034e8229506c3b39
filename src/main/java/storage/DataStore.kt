package storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * 应用唯一的 DataStore：保存集团、登录信息和隐私协议同意状态。
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "idma_settings")
