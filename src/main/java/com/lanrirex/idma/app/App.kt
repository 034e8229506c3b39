/*
 * Sets up process-wide state at launch: the application and its context go into companion fields
 * that other code reads statically, then logging is configured, the privacy page and cache paths
 * are built, and a stored privacy-consent flag is read. Only the analytics pre-init runs
 * unconditionally. Push, crash reporting, full analytics and the network client start only when
 * consent is stored and the code runs in the main process. The class also supplies the app's image
 * loader, picking a GIF-capable decoder by OS level.
 */
package com.lanrirex.idma.app

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Environment

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

import com.blankj.utilcode.util.Utils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.api.RetrofitClient
import com.lanrirex.idma.model.LoginType
import com.lanrirex.idma.push.XGPushManage
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.tpns.baseapi.base.util.Util
import com.umeng.commonsdk.UMConfigure

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

import startup.AppStarter
import storage.AppInitializer
import storage.PreferenceKeys
import storage.dataStore
import utils.AppUtils2

class App : Application(), ImageLoaderFactory {

    /**
     * Coil calls this to build the shared loader: on API 28 and above the platform ImageDecoder
     * handles animated images, and older devices fall back to GifDecoder.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }


    companion object {
        /**
         * The getter is synchronized, so reads from any thread see the value set in onCreate. It
         * stays null until onCreate has run.
         */
        @get:Synchronized
        //请使用此函数获取Application对象，避免使用activity.application或service.application导致异常
        var instance: App? = null

        /**
         * 存放应用context
         */
        var appContext: Context? = null

        /**
         * 非空的应用context
         */
        val context: Context
            get() = appContext!!

        /**
         * 接口域名
         */
        var apiBaseUrl: String = System.getProperty("idma.apiBaseUrl", "https://api.service.example/")


        /**
         * 顶级集团ID
         */
        var groupId = ""

        /**
         * 顶级集团名称
         */
        var groupName = ""

        /**
         * 语言
         */
        var language = "zh-CN"

        /**
         * 集团别名
         */
        var groupAlias = ""

        /**
         * 集团地址
         */
        var groupUrl = ""

        /**
         * 首页地址，非空即已登录
         */
        var homeUrl = ""

        /**
         * 登录页地址
         */
        var loginUrl = ""

        /**
         * 登录方式
         */
        var loginType = LoginType.TEL

        /**
         * Filled in once in onCreate from apiBaseUrl. Changing apiBaseUrl later does not rebuild
         * this URL.
         */
        var privacyUrl = ""

        /**
         * 手机号
         */
        var tel = ""

        /**
         * 是否是debug
         */
        var isDebug = false

        /**
         * 是否是release
         */
        var isRelease = false

        /**
         * 缓存路径
         */
        var cacheDir = ""

        /**
         * A compile-time constant, so each use site gets the literal inlined.
         */
        const val TAG: String = "KtLog"

        /**
         * A mutable map shared through the companion. Values may be null, so get returns null both
         * for a missing key and for a stored null.
         */
        var extras:HashMap<String, Any?> = hashMapOf<String, Any?>()


    }

    /**
     * instance and appContext must be assigned first, because App.context uses !! and the
     * dataStore read below goes through it; any earlier access would throw a NullPointerException.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        appContext = applicationContext

        // 应用启动器初始化
        AppStarter.start(this)

        // 初始化日志
        initLog()

        /** 应用信息相关数据 */
        privacyUrl =
            "${apiBaseUrl}app-login/fit-bar/index.html?target=https%3A%2F%2Fapi.service.example%2Fbs-h5%2F%23%2FprivacyAgreement&closeWebView=1&title=%E9%9A%90%E7%A7%81%E5%8D%8F%E8%AE%AE"
        // Built by string concatenation from the system data directory plus AppUtils2.getAppInfo's
        // result; no directory is created here.
        App.cacheDir = "${Environment.getDataDirectory().absolutePath}/data/${AppUtils2.getAppInfo(this)}/cache"

        AppInitializer.instance().init(this)

        // 检查是否同意隐私政策
        val isAgree = runBlocking(Dispatchers.IO) {
            // runBlocking holds the main thread until DataStore emits. A missing key maps to
            // false, so a fresh install counts as not agreed.
            val preferenceFlow = App.context.dataStore.data.map { preferences ->
                preferences[PreferenceKeys.privacyAgreed] ?: false
            }
            // first() takes one snapshot and stops collecting, so consent given later has no
            // effect on this block until onCreate runs again.
            preferenceFlow.first()
        }

        /**
         *   友盟统计预初始化
         */
        UMConfigure.preInit(this, this.getString(R.string.umeng_app_key), null)

        // Both conditions must hold: with no consent, or in any non-main process, the SDK setup
        // and RetrofitClient.init below are skipped entirely.
        if (isAgree && Util.isMainProcess(applicationContext)) {

            KtLog.logInfo("同意协议！")
            Utils.init(this)

            /**
             * 推送SDK注册
             */
            XGPushManage.getInstance(applicationContext).registerPush()

            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true, CrashReport.UserStrategy(this))

            //初始化友盟统计相关参数
            UMConfigure.init(
                applicationContext,
                this.getString(R.string.umeng_app_key),
                "",
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )

            // 初始化接口
            RetrofitClient.init(apiBaseUrl)

        }

    }

    /**
     * Keeps log files for 7 days, with brief entries and no logcat output. onCreate calls this
     * after AppStarter.start.
     */
    fun initLog() {
        KtLog.setRetentionDays(7)
        KtLog.setDetailed(false)
        KtLog.setPrintToLogcat(false)
        KtLog.logInfo("IDMA:application begin>>>Ver：${AppUtils2.getAppInfo(this)}， isRelease>>>true")
    }

}
