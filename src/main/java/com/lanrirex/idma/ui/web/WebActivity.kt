/*
 * Hosts a web page in an AgentWeb view and exposes a JavaScript bridge named appManage that lets
 * the page drive native behaviour such as login, logout, cache handling, orientation, version
 * updates and opening more pages. initView reads the launch extras, builds the web view, writes
 * cookies and settings, reads the push URL, then registers the bridge listener. Unless the page is
 * the privacy URL, it also wires up version checking and the notification prompt. The pushUrl
 * field is shared by logout and loginSuccessWithObject, which may rewrite it in place, and
 * onKeyDown uses isExit to require a second back press on the home page.
 */
package com.lanrirex.idma.ui.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CleanUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.PermissionInterceptor
import com.just.agentweb.WebViewClient
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivityWebBinding
import com.lanrirex.idma.interfac.AndroidInterface
import com.lanrirex.idma.model.JSLoginSuccessModel
import com.lanrirex.idma.model.VersionResponse
import com.lanrirex.idma.ui.UploadLogActivity
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import com.lanrirex.idma.ui.login.LoginViewModel
import com.lanrirex.idma.ui.version.UpdateActivity
import com.lanrirex.idma.ui.version.VersionViewModel
import com.lanrirex.idma.utils.ViewModelFactory
import com.tencent.tpns.baseapi.base.util.Util
import app.dialog.ConfirmDialog
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import prefs.NotifyPrefs
import helper.AppPreferences
import helper.ResourceHelper
import helper.SessionHelper
import helper.StatusBarHelper
import helper.SystemHelper
import update.UpdateInfo

/**
 * Any caller must start this screen through newIntent or put a "url" extra, because initView
 * force-unwraps it.
 */
class WebActivity : BaseActivity<ActivityWebBinding>() {

    companion object {
        /**
         * Extra key for the page address; the push address uses the literal "PUSH_URL" key, which
         * must match initXGPushData.
         */
        private const val URL = "url"

        /**
         * A null pushUrl is still stored as an extra, and getStringExtra later returns null for
         * it.
         */
        fun newIntent(context: Context, url: String, pushUrl: String? = null): Intent {
            val target = Intent(context, WebActivity::class.java)
            target.putExtra(URL, url)
            target.putExtra("PUSH_URL", pushUrl)
            return target
        }
    }

    /**
     * Stays null until initView builds it; onKeyDown and every bridge callback force-unwrap it.
     */
    private var mAgentWeb: AgentWeb? = null
    /**
     * True only during the two seconds after the first back press on the home page.
     */
    private var isExit = false
    /**
     * The address this activity was opened with, not the page currently shown; onKeyDown and the
     * privacy check compare against it.
     */
    private var url: String = ""
    /**
     * Read from the intent in initXGPushData and possibly rewritten by logout or
     * loginSuccessWithObject.
     */
    private var pushUrl: String? = null
    /**
     * Only initialized when the page is not the privacy URL and updates are not disabled.
     */
    internal lateinit var versionViewModel: VersionViewModel
    internal lateinit var loginViewModel: LoginViewModel

    override fun getViewBinding(): ActivityWebBinding = ActivityWebBinding.inflate(layoutInflater)

    override fun initView(savedInstanceState: Bundle?) {
        // Throws NullPointerException when the intent carries no "url" extra.
        url = intent.getStringExtra(URL)!!
        KtLog.logInfo("跳转url>>>>>$url")
        
        // Created before the bridge is registered, because logout and the login callbacks use it.
        loginViewModel = ViewModelProvider(this, ViewModelFactory()).get(LoginViewModel::class.java)
        StatusBarHelper.setMode(this, 0)
        // Errors in the main frame show agent_web_error_page, and loading of url starts inside
        // this chain, before the cookies and settings below are applied.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(binding.linearLayout, -1, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(ResourceHelper.getColor(R.color.yc_blue), 2)
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.agent_web_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DERECT)
                .setPermissionInterceptor(mPermissionInterceptor)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url)
        mAgentWeb!!.webCreator.webView.overScrollMode = View.OVER_SCROLL_NEVER
        // Each call attaches one name=value cookie to url's address; the user agent cookie
        // combines the app_user_agent string with "(v" plus the version name and ")".
        AgentWebConfig.syncCookie(url, "topGroupId=" + App.groupId)
        AgentWebConfig.syncCookie(url, "topGroupName=" + App.groupName)
        AgentWebConfig.syncCookie(url, "yc-language=" + App.language)
        AgentWebConfig.syncCookie(url, "userAgent=" + getString(R.string.app_user_agent) + "(v" + AppUtils.getAppVersionName() + ")")
        KtLog.logInfo("js交互同步" + AgentWebConfig.getCookiesByUrl(url))
        // Pages are laid out for a wide viewport, can be zoomed, get DOM storage, and are always
        // fetched without the HTTP cache.
        val mWebSettings = mAgentWeb!!.agentWebSettings.webSettings
        mWebSettings.useWideViewPort = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.builtInZoomControls = true
        mWebSettings.setSupportZoom(true)
        mWebSettings.domStorageEnabled = true
        mWebSettings.allowFileAccessFromFileURLs = false
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Fills pushUrl before any bridge callback can read it.
        initXGPushData()


        //js交互注册
        if (mAgentWeb != null) {
            val ai = AndroidInterface()
            // The page reaches ai as window.appManage; ai forwards each call to the mListener set
            // just below.
            mAgentWeb!!.jsInterfaceHolder.addJavaObject("appManage", ai)
            ai.mListener = object : AndroidInterface.Listener{
                override fun getAppVersion() {
                    KtLog.logInfo("js交互getAppVersion")
                    // Answers by calling the page's setAppVersion function rather than returning a
                    // value.
                    mAgentWeb!!.jsAccessEntrace.quickCallJs("setAppVersion", AppUtils.getAppVersionName())
                }

                override fun removeCache() {
                    KtLog.logInfo("js交互removeCache")
                    AgentWebConfig.clearDiskCache(this@WebActivity)
                    CleanUtils.cleanInternalCache()
                }

                override fun getCache() {
                    KtLog.logInfo("js交互getCache")
                    // Bytes are divided by 1024 with integer division, so 5,242,880 bytes reports
                    // 5120 and 1,500 bytes reports 1.
                    val result = FileUtils.getLength(App.cacheDir) / 1024
                    mAgentWeb!!.jsAccessEntrace.quickCallJs("setCache", result.toString())
                }

                override fun logout() {
                    KtLog.logInfo("js交互logout>>>>前端调用了退出登录")
                    
                    // 清空保存的主页地址
                    lifecycleScope.launch {
                        // An empty string clears the saved home URL; the save runs in a coroutine,
                        // while the navigation below runs immediately.
                        loginViewModel.saveHomeUrl("")
                    }
                    
                    // 导航到登录页面
                    if (pushUrl.isNullOrEmpty()) {
                        val intent = LoginPhoneActivity.createIntent(this@WebActivity, false)
                        startActivity(intent)
                        finish()
                    } else {
                        // 如果有 pushUrl，优先使用它
                        if (!pushUrl!!.startsWith("https://")) {
                            pushUrl = AppPreferences.appendToken(pushUrl!!, App.homeUrl)
                        }
                        val intent = LoginPhoneActivity.createIntent(this@WebActivity, false, pushUrl)
                        startActivity(intent)
                        finish()
                    }
                }

                override fun back() {
                    KtLog.logInfo("js交互back")
                    // Goes back in web history when possible, and closes the screen only when
                    // there is none.
                    if (!mAgentWeb!!.back()) {
                        finish()
                    }
                }

                override fun loginSuccess(data: String) {
                    KtLog.logInfo("js交互loginSuccess>>>$data")
                    // Clears the session, then stores data as the new home URL.
                    SessionHelper.clearSession()
                    
                    // 保存登录成功后的URL
                    lifecycleScope.launch {
                        loginViewModel.saveHomeUrl(data)
                    }
                }

                override fun loginSuccessWithObject(data: String?) {
                    KtLog.logInfo("js交互loginSuccessWithObject>>>$data")
                    try {
                        val loginInfo = GsonUtils.fromJson(data, JSLoginSuccessModel::class.java)
                        // read here, so that a payload lacking one fails inside this try
                        val groupUrl = loginInfo.groupUrl!!
                        val loginType = loginInfo.groupLoginType!!
                        val phone = loginInfo.userPhone!!

                        // 保存登录信息
                        lifecycleScope.launch {
                            loginViewModel.saveGroupUrl(groupUrl)
                            loginViewModel.saveLoginType(loginType)
                            loginViewModel.saveTel(phone)
                        }
                        
                        // 注册设备
                        loginViewModel.registerDevice(
                            this@WebActivity,
                            groupUrl,
                            SPUtils.getInstance().getString(getString(R.string.sp_key_XG_push_token)),
                            App.groupId,
                            phone
                        )
                        
                        // 处理通知
                        if (App.homeUrl.isNotEmpty() && !pushUrl.isNullOrEmpty()) {
                            if (!pushUrl!!.startsWith("https://")) {
                                pushUrl = AppPreferences.appendToken(pushUrl!!, App.homeUrl)
                            }
                            startActivity(newIntent(this@WebActivity, pushUrl!!))
                        }
                    } catch (e: Exception) {
                        KtLog.logError("js交互loginSuccess Exception>>>$e")
                    }
                }

                override fun openNewWebView(url: String?) {
                    KtLog.logInfo("js交互 openNewWebView>>>>>>$url")
                    // A null url from the page throws NullPointerException here, outside any try
                    // block.
                    startActivity(newIntent(this@WebActivity, url!!))
                }

                override fun reloadWeb(type: String?) {
                    KtLog.logInfo("js交互reloadWeb>>>>>>$type")
                    // "0" forces a page reload through JavaScript; any other value, null included,
                    // sets App.isDebug, which becomes true only for "1".
                    if (type == "0") {
                        mAgentWeb!!.urlLoader.loadUrl("javascript:window.location.reload(true)")
                    } else {
                        App.isDebug = type == "1"
                    }
                }

                override fun updateOrientation(type: String) {
                    KtLog.logInfo("js交互 updateOrientation>>>$type")
                    // "1" selects landscape, any other non-empty value selects portrait, and an
                    // empty string leaves the orientation unchanged.
                    if (type.isNotEmpty()) {
                        if (type == "1") {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        } else {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }

                override fun openExternalBrowser(url: String) {
                    KtLog.logInfo("js交互 openExternalBrowser>>>$url")
                    if (url.isNotEmpty()) {
                        SystemHelper.openBrowser(this@WebActivity, url)
                    }
                }

                override fun versionUpdate(data: String?) {
                    KtLog.logInfo("js交互versionUpdate>>>>>>$data")
                    // 检查是否禁用更新
                    if (SystemHelper.isUpdateDisabled()) {
                        return
                    }
                    try {
                        val response = GsonUtils.fromJson(data, VersionResponse::class.java)
                        if (response != null) {
                            // isForceUpdate "1" maps to 1; any other value, null included, maps to
                            // 0.
                            val updateInfo = UpdateInfo(
                                response.updateContent,
                                response.downloadUrl,
                                if (response.isForceUpdate == "1") 1 else 0
                            )
                            startActivity(UpdateActivity.createIntent(this@WebActivity, updateInfo))
                        }
                    } catch (e: Exception) {
                        // JSON解析失败
                    }
                }

                override fun uploadLog() {
                    KtLog.logInfo("js交互上传日志")
                    UploadLogActivity.start(this@WebActivity)
                }
            }
        }

        // The privacy page skips both the version check and the notification prompt.
        if (url != App.privacyUrl) {
            
            // 检查是否禁用更新，如果未禁用则执行版本检测
            if (!SystemHelper.isUpdateDisabled()) {
                versionViewModel = ViewModelProvider(this@WebActivity, ViewModelFactory()).get(VersionViewModel::class.java)

                // Only non-release builds trigger a check here, but the state is still collected
                // in every build that reaches this branch.
                if (!App.isRelease) {
                    versionViewModel.checkVersion()
                }

                // 观察版本检测状态
                lifecycleScope.launch {
                    launch {
                        // collect suspends for the lifetime of lifecycleScope; each emitted state
                        // may show up to two toasts, and each emission carrying versionInfo opens
                        // UpdateActivity again.
                        versionViewModel.state.collect { state ->
                            // 处理错误消息
                            state.errorMessage?.let { message ->
                                ToastUtils.showShort(message)
                            }

                            // 处理成功消息
                            state.message?.let { message ->
                                ToastUtils.showShort(message)
                            }

                            // 处理最新版本信息
                            state.versionInfo?.let { versionInfo ->
                                val updateInfo = UpdateInfo(
                                    versionInfo.updateContent,
                                    versionInfo.downloadUrl,
                                    if (versionInfo.isForceUpdate == "1") 1 else 0
                                )
                                startActivity(UpdateActivity.createIntent(this@WebActivity, updateInfo))
                            }
                        }
                    }
                }
            }


            // The notification prompt is offered only in the main process.
            if (Util.isMainProcess(this)) {
                checkNotify()
            }
        }
    }

    /**
     * A missing extra leaves pushUrl null, and logout and loginSuccessWithObject treat null as no
     * push address.
     */
    private fun initXGPushData() {
        try {
            // 通过Intent获取参数
            this.pushUrl = intent.getStringExtra("PUSH_URL")
            KtLog.logInfo("TPush MainActivity pushUrl: $pushUrl")
        } catch (e: Exception) {
            KtLog.logError("MainActivity PUSH_URL Exception: ${e.message}")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // AgentWeb gets the key first, for example to step back in web history; only keys it does
        // not consume continue.
        if (mAgentWeb!!.handleKeyEvent(keyCode, event)) {
            return true
        }


        // Double-press to exit applies only when this activity was opened with the home URL; other
        // keys there, and every key on other pages, go to the superclass.
        if (url == App.homeUrl) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                // A second back press within 2000 ms finishes; after the delay, the flag resets
                // and the next press starts again.
                if (isExit) {
                    finish()
                } else {
                    isExit = true
                    ToastUtils.showShort(getString(R.string.tip_exit) + AppUtils.getAppName())
                    lifecycleScope.launch {
                        delay(2000)
                        isExit = false
                    }
                }
                return true
            }
        }


        return super.onKeyDown(keyCode, event)
    }




    /**
     * For each requested permission not yet granted, a hint pop-up is shown over the layout: the
     * camera hint for CAMERA, the file hint for any other.
     */
    private val mPermissionInterceptor = PermissionInterceptor { mUrl, permissions, action ->
        KtLog.logInfo("mUrl:$mUrl  permission:" + Gson().toJson(permissions) + " action:$action")
        if (permissions.isNotEmpty()) {
            permissions.forEach { permission ->
                if (permission == Manifest.permission.CAMERA) {
                    if (!PermissionX.isGranted(this, permission)){
                        showPermissionPop(binding.linearLayout, getString(R.string.kt_permission_tip_camera_scan))
                    }
                }else{
                    if (!PermissionX.isGranted(this, permission)){
                        showPermissionPop(binding.linearLayout, getString(R.string.kt_permission_tip_file))
                    }
                }
            }
        }
        // Returns false after the checks, whatever they found.
        false
    }
    /**
     * Every callback defers to the AgentWeb client except SSL errors.
     */
    private val mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onReceivedHttpError(view: WebView?,request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Every SSL error cancels the load, so a page with a certificate problem is not shown;
            // a null handler would throw.
            handler!!.cancel()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        // Hides the hint pop-up shown by mPermissionInterceptor once the system reports a result.
        dismissPermissionPop()
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun checkNotify() {
        // Prompts only when notifications are off and NotifyPrefs still allows the dialog.
        if (!SystemHelper.isNotificationEnabled() && NotifyPrefs.shouldShowNotifyDialog()) {
            KtLog.logInfo("通知检测 未开启~")
            try {
                ConfirmDialog.Builder(this@WebActivity)
                    .setMessage(getString(R.string.set_switch_notification_tip))
                    .setNegativeListener { di, _ -> di.dismiss() }
                    .setPositiveListener { di, _ ->
                        SystemHelper.openNotificationSettings(this@WebActivity)
                        di.dismiss()
                    }
                    .create().show()
                // Cleared right after showing, so the dialog does not come back on later launches
                // unless the preference is set again.
                NotifyPrefs.setShowNotifyDialog(false)
                KtLog.logInfo("通知检测 弹窗了")
            } catch (e: Exception) {
                KtLog.logError("通知检测Exception: ${e.message}")
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Requests sensor-driven landscape at once, then sets the fullscreen flag on the main thread
     * after 200 ms.
     */
    private fun enterLandscapeMode() {
        // 强制横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        
        // 隐藏状态栏，实现全屏模式
        Handler(Looper.getMainLooper()).postDelayed({
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }, 200)
    }


}
