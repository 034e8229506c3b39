/*
 * Runs a login screen where the user either types a group alias or scans a QR code. Both paths end
 * in openGroupPage, which saves the group through the activity-shared LoginViewModel and opens
 * WebActivity with a login URL. Fragment arguments carry three values: the go-back flag, the phone
 * number used to build that URL, and an optional push URL passed unchanged to WebActivity.
 * onViewCreated wires the views and collects view-model state, and each state field closes the
 * loading dialog shown when a request starts. startScan and ScanManager.openAlbum run only after
 * their PermissionX request comes back granted.
 */
package com.lanrirex.idma.ui.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseFragment
import com.lanrirex.idma.databinding.FragmentLoginBinding
import com.lanrirex.idma.model.GroupResponse
import com.lanrirex.idma.ui.web.WebActivity
import com.lanrirex.idma.utils.ViewModelFactory
import com.lanrirex.kt_scancode.model.MNScanConfig
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import kotlinx.coroutines.launch
import app.util.singleClick
import helper.getLoginUrl
import scanner.ScanManager

class LoginFragment : BaseFragment<FragmentLoginBinding>() {

    /**
     * Read from arguments in onViewCreated and passed as the last argument of
     * WebActivity.newIntent; stays null when the caller omits it.
     */
    private  var pushUrl:String? = null  // 存储推送系统传递的URL
    companion object {
        /**
         * The keys stored here are the ones read back in onViewCreated and openGroupPage; when
         * pushUrl is left at its default, a null PUSH_URL entry is stored.
         */
        fun newInstance(enableGoBack: Boolean, tel: String, pushUrl: String? = null): Fragment = LoginFragment().apply {  //可选的pushUrl

            val args = Bundle()
            args.putBoolean("enable_go_back", enableGoBack)
            args.putString("TEL", tel)
            args.putString("PUSH_URL", pushUrl)
            arguments = args
        }
    }

    /**
     * Assigned at the start of onViewCreated, before any listener or collector that uses it is
     * attached.
     */
    private lateinit var loginViewModel: LoginViewModel

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentLoginBinding {
        return FragmentLoginBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Using requireActivity() as the owner scopes the view model to the host activity, so it
        // outlives this fragment and is shared with any other caller in that activity.
        loginViewModel = ViewModelProvider(requireActivity(), ViewModelFactory())[LoginViewModel::class.java]
        try {
            pushUrl = arguments?.getString("PUSH_URL")
            KtLog.logInfo("TPush LoginFragment pushUrl: $pushUrl")
        } catch (e: Exception) {
            KtLog.logError("LoginFragment PUSH_URL Exception: ${e.message}")
        }
        //是否有返回上一页按钮
        binding.goBackImageView.visibility =
            if (arguments?.getBoolean("enable_go_back") == true) View.VISIBLE else View.INVISIBLE
        binding.titleTextView.text = "${getString(R.string.login_welcome_1)}${AppUtils.getAppName()}"

        //如果有本地电话缓存，则回显电话并把发送验证码按钮设置为可用
        if(App.tel.isNotEmpty()){
            binding.phoneEditText.setText(App.tel)
            binding.getCodeButton.isEnabled = true
        }

        // Collection is tied to the fragment's lifecycleScope, not the view lifecycle. Each
        // emitted state is checked for errorMessage, message and groupInfo in that order, so one
        // state can both toast and navigate.
        lifecycleScope.launch {
            launch {
                loginViewModel.state.collect { state ->
                    state.errorMessage?.let {
                        dismissLoadingDialog()
                        // return@collect leaves the whole lambda for this state, so an error
                        // containing 60002 closes the dialog but shows no toast, and any message
                        // or groupInfo in the same state is skipped.
                        if(it.contains("60002")){
                            return@collect
                        }
                        ToastUtils.showShort(it)
                    }
                    state.message?.let {
                        dismissLoadingDialog()
                        ToastUtils.showShort(it)
                    }
                    state.groupInfo?.let {
                        //跳转到实际的页面
                        dismissLoadingDialog()
                        openGroupPage(it)
                    }
                }
            }
        }



        // 添加手机号输入监听
        binding.phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text disables the button. Any character enables it, even spaces that the
                // later trim() removes, so "  " is sent as an empty alias.
                binding.getCodeButton.isEnabled = s.toString().isNotEmpty()
            }
            override fun afterTextChanged(s: Editable?) {}
        })



        // 点击输入法中的“获取验证码”按钮时调用
        binding.phoneEditText.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                showLoadingDialog()
                // This sends the same request as the getCode button below, after hiding the
                // keyboard. The result arrives through state.groupInfo or errorMessage in the
                // collector above.
                val groupAlias = binding.phoneEditText.text.toString().trim()
                loginViewModel.loginByGroupAlias(groupAlias,context!!)
                true
            } else false
        }


        // Finishes the whole host activity rather than popping just this fragment.
        binding.goBackImageView.setOnClickListener {
            activity!!.finish()
        }


        //获取验证码
        binding.getCodeButton.singleClick {
            showLoadingDialog()
            val groupAlias = binding.phoneEditText.text.toString().trim()
            loginViewModel.loginByGroupAlias(groupAlias,context!!)
        }


        // Scanning starts only from cameraResult, once PermissionX reports the camera as granted.
        binding.scan.singleClick {
            checkCameraPermission()
        }


    }

    /**
     * Builds the scanner config with a custom overlay layout whose close, flashlight and album
     * controls are wired inside the layout callback, then forwards the scan outcome to
     * onScanResult.
     */
    private fun startScan() {

        KtLog.logInfo("开始初始化扫描枪,fragment")
        //配置扫码
        val config = MNScanConfig.Builder()
            .isShowVibrate(false)
            .isShowBeep(true)
            .setScanHintText(getString(R.string.scan_tips))
            .setScanHintTextSize(14)
            .setScanColor("#FF5D31")
            .isShowPhotoAlbum(true)
            .setLaserStyle(MNScanConfig.LaserStyle.Line)
            .isShowZoomController(false)
            .setGridScanLine(36, 24, 3, "#FFFFFFFF", "#CC22CE6B")
            .setBackgroundColor("#00000000", true)
            .setScanFrameSizeScale(0.7f)
            .setCustomShadeViewLayout(R.layout.scan_layout) { view ->
                if (view != null) {

                    // These ids are looked up on the inflated scan_layout overlay, not on this
                    // fragment's binding.
                    val my_iv_close = view.findViewById<ImageView>(R.id.my_iv_close)
                    val my_tv_handlerGenerate = view.findViewById<TextView>(R.id.my_tv_handlerGenerate)
                    val my_tv_openAlbum = view.findViewById<TextView>(R.id.my_tv_openAlbum)

                    my_iv_close.setOnClickListener {
                        resetScanner(it)
                    }

                    my_tv_handlerGenerate.setOnClickListener{

                        // 打开/关闭闪光灯
                        if (ScanManager.isFlashlightOn()) {
                            ScanManager.closeFlashlight()
                            my_tv_handlerGenerate.setText(R.string.open_flash)
                        } else {
                            ScanManager.openFlashlight()
                            my_tv_handlerGenerate.setText(R.string.close_flash)
                        }


                    }

                    // The overlay view is passed so that checkStoragePermission can reach the
                    // hosting FragmentActivity through its context.
                    my_tv_openAlbum.setOnClickListener {

                        checkStoragePermission(view)
                    }


                }
            }
            .build()

        // The result code and Intent are forwarded unchanged; onScanResult acts only on resultCode
        // 0 and ignores every other code without feedback.
        ScanManager.startScan(requireActivity(), config) { resultCode, result ->
            onScanResult(resultCode,result)
        }


    }

    // 扫码结果
    private fun onScanResult(resultCode: Int, result: Intent?) {

        // 接收返回的数据
        if (resultCode == 0) {

            // Any exception in this block shows the scan_camera_error toast. That includes a null
            // Intent, a missing result list, or scanned text that Gson cannot map to
            // GroupResponse.
            try {
                val successList = result!!.getStringArrayListExtra("INTENT_KEY_RESULT_SUCCESS")
                KtLog.logInfo("扫描结果:" + successList)
                if(successList!!.size == 0){
                    ToastUtils.showShort(getString(R.string.scan_no_result))
                    return
                }

                //拿到二维码解析后的内容
                val groupJson = successList[0]
                // Only the first decoded code is used. Its text must be JSON for GroupResponse,
                // and it then follows the same route as a groupInfo from the view model.
                val group = GsonUtils.fromJson(groupJson,GroupResponse::class.java)
                openGroupPage(group)

            }catch (e: Exception){
                ToastUtils.showShort(getString(R.string.scan_camera_error))
            }
        }
    }

    /**
     * Called from the overlay's close icon; the scanner is shut through ScanManager alone.
     */
    private fun resetScanner(it: View) {
        ScanManager.closeScanner()
    }



    /**
     * Shared end point of both login paths. saveGroupInfo is called inside a coroutine on
     * lifecycleScope before the URL is built and WebActivity is started.
     */
    fun openGroupPage(group: GroupResponse){
        lifecycleScope.launch {
            loginViewModel.saveGroupInfo(group)

            //获取保存的(本地)电话
            val tel = arguments?.getString("TEL")!!
            val url: String
            // An empty TEL argument uses App.loginUrl as is; for example, newInstance(false, "")
            // opens App.loginUrl directly. Otherwise getLoginUrl combines App.loginType, the phone
            // and that URL.
            if (tel.isNullOrEmpty()) {
               url = App.loginUrl
            } else {
                url = getLoginUrl(App.loginType, tel, App.loginUrl)
            }

            KtLog.logInfo("url>>>>$url,App.LOGIN_TYPE>>>${App.loginType}")
            // pushUrl goes along to WebActivity exactly as it arrived in the arguments.
            startActivity(WebActivity.newIntent(requireContext(), url, pushUrl))
        }

    }

    /**
     * Requests read and write external storage, with a rationale shown before the first system
     * prompt because explainReasonBeforeRequest is set. fileResult opens the album only on full
     * grant.
     */
    private fun checkStoragePermission(view: View?) {

        // 1. 先检查权限状态
        PermissionX.init(view!!.context as FragmentActivity).permissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        ).explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                // 拒绝后再次権限申请 提示窗口
                fileRationale(scope,deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                // 权限被拒绝后执行
                fileDenied(scope,deniedList)
            }
            .request { granted, grantedList, deniedList ->
                // 权限申请结果
                fileResult(granted,grantedList,deniedList)
            }
    }


    /**
     * 权限申请结果 如果权限都同意后 打开相册
     */
    private fun fileResult(
        granted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {

        // PermissionX passes granted as true only when every requested permission was granted, so
        // denying either storage permission leads to the long toast.
        if (granted) {
            ScanManager.openAlbum()
        } else {

            Toast.makeText(context,getString(R.string.please_allow_permissions), Toast.LENGTH_LONG).show()
        }
    }


    /**
     * 权限被拒绝后执行
     */
    private fun fileDenied(
        scope: ForwardScope,
        deniedList: List<String>
    ){
        // Shown when PermissionX finds permissions that can no longer be requested; its positive
        // button sends the user to the app's settings page.
        val strMsg = getString(R.string.kt_permission_tip_file)
        val strTitle = getString(R.string.kt_sure)
        val strSets = getString(R.string.setting)

        scope.showForwardToSettingsDialog(
            deniedList,
            message = strMsg,
            positiveText = strTitle,
            negativeText = strSets
        )
    }


    /**
     * 再次権限申请 提示窗口
     */
    private fun fileRationale(
        scope: ExplainScope,
        deniedList: List<String>
    ) {
        // Shown before the system prompt and again after a plain denial; its positive button
        // repeats the request for the denied permissions.
        val strMsg = getString(R.string.kt_permission_tip_file)
        val strTitle = getString(R.string.kt_allow)
        val strSets = getString(R.string.accept)

        scope.showRequestReasonDialog(
            deniedList,
            message = strMsg,
            positiveText = strTitle,
            negativeText = strSets
        )
    }



    private fun checkCameraPermission()
    {
        // The camera request uses this fragment as the PermissionX host, while the storage request
        // uses the activity behind the overlay view.
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                // 拒绝后再次権限申请 提示窗口
                cameraRationale(scope,deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                // 拒绝后不能再次申请，提醒用户去权限授予界面
                cameraDenied(scope,deniedList)
            }
            .request { granted, grantedList, deniedList ->
                // 完成权限申请
                cameraResult(granted,grantedList,deniedList)
            }
    }

    private fun cameraResult(
        granted: Boolean,
        grantedList: MutableList<String>,
        deniedList: MutableList<String>
    ) {
        // A granted camera permission starts the scanner. A denial ends with the long toast and
        // makes no further request.
        if (granted) {
            startScan()
        }
        else {

            Toast.makeText(context,getString(R.string.please_allow_permissions), Toast.LENGTH_LONG).show()
        }
    }

    private fun cameraDenied(
        scope: ForwardScope,
        deniedList: List<String>
    )
    {
        // Same settings dialog as fileDenied, with the camera scan tip as its message.
        val strMsg = getString(R.string.kt_permission_tip_camera_scan)
        val strTitle = getString(R.string.kt_sure)
        val strSets = getString(R.string.setting)


        scope.showForwardToSettingsDialog(
            deniedList,
            message = strMsg,
            positiveText = strTitle,
            negativeText = strSets
        )

    }

    private fun cameraRationale(
        scope: ExplainScope,
        deniedList: List<String>
    )
    {
        // Same rationale dialog as fileRationale, with the camera scan tip as its message.
        val strMsg = getString(R.string.kt_permission_tip_camera_scan)
        val strTitle = getString(R.string.kt_allow)
        val strSets = getString(R.string.accept)


        scope.showRequestReasonDialog(
            deniedList,
            message = strMsg,
            positiveText = strTitle,
            negativeText = strSets
        )

    }

}
