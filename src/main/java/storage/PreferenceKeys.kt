package storage

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * DataStore 中保存的键。The App field each one is read into is noted beside it.
 */
object PreferenceKeys {
    /** 顶级集团ID -> App.groupId */
    val GROUP_ID = stringPreferencesKey("group_id")

    /** 顶级集团名称 -> App.groupName */
    val GROUP_NAME = stringPreferencesKey("group_name")

    /** 默认语言 -> App.language */
    val DEFAULT_LANGUAGE = stringPreferencesKey("default_language")

    /** 集团别名 -> App.groupAlias */
    val GROUP_ALIAS = stringPreferencesKey("group_alias")

    /** 集团地址 -> App.groupUrl */
    val GROUP_URL = stringPreferencesKey("group_url")

    /** 登录页地址 -> App.loginUrl */
    val LOGIN_URL = stringPreferencesKey("login_url")

    /** 首页地址，非空即已登录 -> App.homeUrl */
    val HOME_URL = stringPreferencesKey("home_url")

    /** 登录方式 -> App.loginType */
    val LOGIN_TYPE = stringPreferencesKey("login_type")

    /** 手机号 -> App.tel */
    val TEL = stringPreferencesKey("tel")

    /** 是否同意隐私协议 */
    val privacyAgreed = booleanPreferencesKey("privacy_agreed")
}
