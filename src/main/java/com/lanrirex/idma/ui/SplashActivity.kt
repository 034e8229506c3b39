/*
 * Runs the app's launch sequence: it first keeps any push url from the starting intent, then
 * blocks with an exit-only dialog if AppIntegrity rejects the install, and otherwise collects
 * DataStore preferences into the global App fields. If the privacy agreement has not been stored
 * as true, a dialog asks for it. Agreeing stores the flag, starts push, crash reporting, analytics
 * and the Retrofit client in the main process, and moves on, while declining stores false. With
 * the agreement already stored, the screen waits two seconds and then opens either the login page
 * or the home web page, passing the push url along in both cases.
 */
package com.lanrirex.idma.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.Utils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.api.RetrofitClient
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivitySplashBinding
import com.lanrirex.idma.model.LoginType
import com.lanrirex.idma.push.XGPushManage
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import com.lanrirex.idma.ui.web.WebActivity
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.tpns.baseapi.base.util.Util
import com.umeng.commonsdk.UMConfigure
import app.dialog.ConfirmDialogV2
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import helper.ResourceHelper
import storage.PreferenceKeys
import storage.dataStore
import util.AppIntegrity
import kotlin.system.exitProcess

/**
 * 启动页
 */
class SplashActivity : BaseActivity<ActivitySplashBinding>() {
    /**
     * Holds the preference collector so the agree handler can stop it before writing the flag.
     */
    private var coroutineJob: Job? = null
    /**
     * Url from a tapped notification, read from the intent extra and forwarded to whichever page
     * comes next; null on a normal launch.
     */
    private var pushUrl: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        // 初始化信鸽推送数据
        initXGPushData()

        // 第一步：校验正版签名
        // Security: Verify signature integrity
        if (!AppIntegrity.isGenuine(this)) {
            AlertDialog.Builder(this)
                .setTitle("Security Alert")
                .setMessage("This application is not genuine. Please uninstall and download from a trusted source.")
                .setPositiveButton("Exit") { _, _ ->
                    finishAffinity()
                    // Because the dialog cannot be cancelled, this button is the only way out; it
                    // closes every activity in the task and then ends the process.
                    exitProcess(0)
                }
                .setCancelable(false)
                .show()
            // Returning here means no preferences are read and no next page is ever started.
            return
        }

        // 第二步: 读取全局参数
        coroutineJob = lifecycleScope.launch {
            // collect does not finish on its own and runs this block again each time the stored
            // preferences change, so any write to this DataStore can re-enter it.
            this@SplashActivity.dataStore.data.collect { preferences ->
                App.groupId = preferences[PreferenceKeys.GROUP_ID] ?: ""
                App.groupName = preferences[PreferenceKeys.GROUP_NAME] ?: ""
                App.language = preferences[PreferenceKeys.DEFAULT_LANGUAGE] ?: ""
                App.groupAlias = preferences[PreferenceKeys.GROUP_ALIAS] ?: ""
                App.groupUrl = preferences[PreferenceKeys.GROUP_URL] ?: ""
                App.loginUrl = preferences[PreferenceKeys.LOGIN_URL] ?: ""
                App.homeUrl = preferences[PreferenceKeys.HOME_URL] ?: ""
                App.loginType = preferences[PreferenceKeys.LOGIN_TYPE] ?: LoginType.TEL
                App.tel = preferences[PreferenceKeys.TEL] ?: ""

                val privacyAgreed = preferences[PreferenceKeys.privacyAgreed] ?: false
                if (!privacyAgreed) {
                    val sb = SpanUtils().append(getString(R.string.i_have_read_and_agreed_to))
                        .append(AppUtils.getAppName()).append(getString(R.string.and)).append(getString(R.string.privacy_policy))
                        .setClickSpan(ResourceHelper.getColor(R.color.colorAppBlueDark), true) {
                            // The clickable span opens the privacy page on top, leaving the
                            // agreement dialog in place behind it.
                            startActivity(WebActivity.newIntent(this@SplashActivity, App.privacyUrl))
                        }.create()
                    ConfirmDialogV2.Builder(this@SplashActivity)
                        .setMessage(sb)
                        .setNegativeListener { _, _ ->
                            lifecycleScope.launch {
                                saveAgreement(false)
                                killProcess()
                            }
                        }
                        .setPositiveListener { dialog, _ ->
                            lifecycleScope.launch {
                                dialog.dismiss()
                                // The collector is cancelled before the write because
                                // saveAgreement emits new preferences. A still-running collector
                                // would see privacyAgreed as true, wait two seconds and call
                                // startNextPage a second time. This coroutine is launched in
                                // lifecycleScope, not in coroutineJob, so it keeps running after
                                // the cancel.
                                coroutineJob!!.cancel()
                                saveAgreement(true)

                                // 同意协议后，才初始化第三方库
                                if (Util.isMainProcess(applicationContext)) {
                                    KtLog.logInfo("同意协议，注册推送~")
                                    Utils.init(App.instance)

                                    // 注册推送
                                    XGPushManage.getInstance(applicationContext).registerPush()

                                    // 注册Bugly
                                    val strategy = CrashReport.UserStrategy(applicationContext)
                                    CrashReport.initCrashReport(
                                        applicationContext,
                                        "YOUR_BUGLY_APP_ID",
                                        true,
                                        strategy
                                    )
                                    UMConfigure.init(
                                        this@SplashActivity.applicationContext,
                                        getString(R.string.umeng_app_key),
                                        "",
                                        UMConfigure.DEVICE_TYPE_PHONE,
                                        ""
                                    )

                                    // The client is built with whatever App.apiBaseUrl holds at
                                    // this moment.
                                    RetrofitClient.init(App.apiBaseUrl)
                                }
                                startNextPage()
                            }
                        }
                        .create()
                        .show()
                } else {
                    // Keeps the splash visible for two seconds on every launch after the agreement
                    // has been stored.
                    delay(2000)
                    startNextPage()
                }
            }

        }
    }

    /**
     * 初始化信鸽推送数据
     */
    fun initXGPushData() {
        try {
            // getStringExtra returns null when the extra is absent, which is the case on a normal
            // launch.
            pushUrl = intent.getStringExtra(PUSH_URL)
            KtLog.logInfo("TPush SplashActivity pushUrl: $pushUrl")
        } catch (e: Exception) {
            KtLog.logError("SplashActivity PUSH_URL Exception: ${e.message}")
        }
    }

    private fun startNextPage() {
        // A null, empty or blank homeUrl sends the user to phone login with false and the push
        // url; any other value opens the home page in WebActivity with the push url.
        if (App.homeUrl.isNullOrBlank()) {
            startActivity(LoginPhoneActivity.createIntent(this, false, pushUrl))
        } else {
            startActivity(WebActivity.newIntent(this, App.homeUrl, pushUrl))
        }
        // finish removes the splash, so Back from the next page does not return here.
        finish()
    }

    private suspend fun saveAgreement(isAgree: Boolean) {
        // Uses App.context rather than the activity; edit suspends until the value is written, so
        // the caller's following step runs after the write.
        App.context.dataStore.edit { preferences ->
            preferences[PreferenceKeys.privacyAgreed] = isAgree
        }
    }

    override fun getViewBinding(): ActivitySplashBinding =
        ActivitySplashBinding.inflate(layoutInflater)

    companion object {
        const val PUSH_URL = "PUSH_URL"
        fun startWithPushUrl(
            context: Context,
            pushUrl: String,
        ) {
            Intent(context, SplashActivity::class.java).apply {
                putExtra(PUSH_URL, pushUrl)
                // NEW_TASK lets a non-Activity caller such as the push receiver start this screen,
                // and CLEAR_TASK drops any existing activities so the splash becomes the root of a
                // fresh task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }.also {
                context.startActivity(it)
            }
        }

        fun restartSplash(restoreActivity: Activity) {
            val intent = Intent(restoreActivity, SplashActivity::class.java)
            // With the task cleared, a new splash reruns the whole launch sequence and reloads the
            // App fields from preferences.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            restoreActivity.startActivity(intent)
            restoreActivity.finish()
        }
    }
}
