/*
 * Hosts the phone login screen. On first creation it places a LoginPhoneFragment carrying any push
 * URL from the launching intent, and may show a token-expiry notice. It starts a version check
 * when App.isRelease is false, and collects VersionViewModel state to toast messages and open
 * UpdateActivity. When App.loginType is GROUP it also launches LoginActivity with the same push
 * URL. createIntent writes the two extras that initView reads back, and the companion instance is
 * set in initView and cleared in onDestroy.
 */
package com.lanrirex.idma.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ToastUtils
import com.just.agentweb.AgentWebConfig
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivityFragmentContainerBinding
import com.lanrirex.idma.model.LoginType
import com.lanrirex.idma.ui.version.UpdateActivity
import com.lanrirex.idma.ui.version.VersionViewModel
import com.lanrirex.idma.utils.ViewModelFactory
import kotlinx.coroutines.launch
import app.dialog.ConfirmDialog
import utils.ActivityUtils
import helper.SystemHelper
import prefs.NotifyPrefs
import update.UpdateInfo

class LoginPhoneActivity : BaseActivity<ActivityFragmentContainerBinding>() {

    private lateinit var versionViewModel: VersionViewModel
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Read from the "PUSH_URL" extra and stays null when that extra is absent; it is passed
     * unchanged to both the fragment and LoginActivity.
     */
    private var pushUrl: String? = null
    override fun getViewBinding(): ActivityFragmentContainerBinding {
        return ActivityFragmentContainerBinding.inflate(layoutInflater)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Exposes this activity as a ViewModelStoreOwner through the companion until onDestroy
        // clears it.
        instance = this
        AgentWebConfig.removeAllCookies() // 清理 Cookie

        ActivityUtils.setup(this@LoginPhoneActivity)
        // Both view models are scoped to this activity through ViewModelFactory, so they survive
        // configuration changes.
        versionViewModel = ViewModelProvider(this, ViewModelFactory()).get(VersionViewModel::class.java)
        loginViewModel = ViewModelProvider(this, ViewModelFactory()).get(LoginViewModel::class.java)

        // 获取 Intent 并提取数据
        try {
            pushUrl = intent.getStringExtra("PUSH_URL") // 提取传递的数据
            KtLog.logInfo("TPush LoginPhoneActivity pushUrl: $pushUrl")
        }catch (e:Exception){
            KtLog.logError("LoginPhoneActivity PUSH_URL Exception: "+e.message)
        }



        // show login fragment
        if (savedInstanceState == null) {
            // Runs only on first creation, because after recreation the fragment manager restores
            // the fragment itself and replacing it would reset it. commitNow applies the
            // transaction before initView continues.
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.fragmentContainerView,
                    LoginPhoneFragment.newInstance(false, pushUrl)
                )

                .commitNow()

            // dialog
            if (intent.getBooleanExtra("isTokenExpired", false)) {
                // Shown only when createIntent was called with isTokenExpired true; the OK button
                // has no listener and only closes the dialog.
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.account_update_tips))
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
            }
        }

        // Check version update | 检测是否需要Check version
        if(!App.isRelease) {
            // Skipped once App.isRelease is true, and the collector below sets it when an update
            // is found, so screens created afterwards do not check again while the flag stays
            // true.
            versionViewModel.checkVersion()
        }

        //直接进入 IDM
        if(App.loginType == LoginType.GROUP){
            // No finish() follows here, so this screen stays beneath LoginActivity.
            startActivity(LoginActivity.newIntent(this, "", pushUrl))
        }


        // Collection is bound to lifecycleScope and is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            // 使用单独的 launch 块收集Version相关状态
            launch {
                versionViewModel.state.collect { state ->
                    state.errorMessage?.let { errorMsg ->
                        ToastUtils.showShort(errorMsg)

                    }

                    state.message?.let { message ->
                        ToastUtils.showShort(message)
                    }

                    // Any non-null versionInfo opens UpdateActivity; isForceUpdate "1" maps to 1,
                    // and any other value maps to 0.
                    state.versionInfo?.let { versionInfo ->
                        App.isRelease = true
                        startActivity(
                            UpdateActivity.createIntent(
                                this@LoginPhoneActivity, UpdateInfo(
                                    versionInfo.updateContent,
                                    versionInfo.downloadUrl,
                                    if (versionInfo.isForceUpdate == "1") 1 else 0
                                )
                            )
                        )
                    }
                }
            }

        }

        //检查通知是否打开
        checkNotify()
    }

    fun checkNotify() {
        // The dialog appears only when notifications are off and the preference still allows the
        // prompt.
        if (!SystemHelper.isNotificationEnabled() && NotifyPrefs.shouldShowNotifyDialog()) {
            KtLog.logInfo("通知检测 未开启~")
            try{
                ConfirmDialog.Builder(this)
                    .setMessage(getString(R.string.notify_msg))
                    .setNegativeListener { dialog, _ ->
                        dialog.dismiss()
                    }.setPositiveListener { dialog, _ ->
                        SystemHelper.openNotificationSettings(this)
                        dialog.dismiss()
                    }.create()
                    .show()
                // Runs right after show(), whichever button is later pressed, so closing the
                // dialog still suppresses later prompts.
                NotifyPrefs.setShowNotifyDialog(false)
                KtLog.logInfo("通知检测 弹窗了")
            }catch (e:Exception){
                KtLog.logError("通知检测Exception: "+e.message)
                e.printStackTrace()
            }



        }
    }

    companion object {
        var instance: ViewModelStoreOwner? = null


        /**
         * With both defaults, initView shows no expiry dialog and pushUrl ends up null.
         */
        fun createIntent(context: Context, isTokenExpired: Boolean = false,pushUrl: String? = null): Intent {
            return Intent(context, LoginPhoneActivity::class.java).apply {
                putExtra("isTokenExpired", isTokenExpired)
                putExtra("PUSH_URL", pushUrl)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so the companion does not keep a destroyed activity.
        instance = null
    }

}
