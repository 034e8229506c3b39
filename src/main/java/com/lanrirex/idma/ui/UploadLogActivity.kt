/*
 * Sends a zipped log file to the upload endpoint and reports the result, implementing the
 * loading-dialog and upload hooks that BaseLogActivity declares. uploadLog fills the shared
 * App.extras map with keystr, an empty lotcode and an MD5 auth signature, then queues an
 * asynchronous upload through RetrofitClient. Both callback paths end in cleanUpLogFiles, which
 * deletes the zip and its matching .log file and closes the loading dialog.
 */
package com.lanrirex.idma.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.api.RetrofitClient
import com.lanrirex.idma.app.App
import com.lanrirex.logupload.BaseLogActivity
import app.dialog.LoadingDialog
import files.FileUtils2
import json.JsonParser
import network.ApiConfig
import network.Md5Utils
import network.UploadLogResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import utils.ActivityState
import java.io.File
import java.text.SimpleDateFormat

class UploadLogActivity : BaseLogActivity(){

    /**
     * Built on first access, so one dialog serves the whole activity and is only created once the
     * activity exists.
     */
    private val loadingDialog by lazy {
        LoadingDialog(this@UploadLogActivity)
    }

    fun dismissLoadingDialog(){
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss()
        }
    }

    override fun initView() {
        //  使用沉浸式状态栏
        ImmersionBar.with(this)
            .statusBarColor(com.just.agentweb.R.color.white)
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
        setLogInfo(App.groupUrl, "PMA")
        // showLoadingDialog checks this owner with ActivityState.isAlive, so the owner has to be
        // set here before any show.
        loadingDialog.setOwnerActivity(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back finishes the activity directly and consumes the event instead of passing it to
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN){
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun hideLoadingDialog() {
        dismissLoadingDialog()
    }

    override fun showLoadingDialog() {
        // Skips showing when ActivityState.isAlive rejects the owner, so no dialog is shown on a
        // dead activity.
        if (ActivityState.isAlive(loadingDialog.ownerActivity)){
            loadingDialog.show()
        }
    }

    override fun uploadLog(file: File, keyStr: String, uploadLogName: String) {
        // App.extras is app-wide state, so it is cleared before this upload's three entries are
        // put in.
        App.extras.clear()
        App.extras.put("keystr",keyStr)
        App.extras.put("lotcode","")

        // 签名：md5(accessToken:当前时间)
        var authSource: String = ApiConfig.getAccessToken() + ":" + TimeUtils.getNowString(
            SimpleDateFormat("yyyyMMddHHmmss")
        )
        // The signature input is the access token, a colon and a 14-digit yyyyMMddHHmmss
        // timestamp, which is then MD5-hashed.
        var auth = Md5Utils.md5(authSource)
        App.extras.put("auth",auth)
        RetrofitClient.uploadFile(
            ApiConfig.getUploadUrl(),
            file,
            "uploadFile"
        ).enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                KtLog.logError("js交互请求onFailure：$t")
                ToastUtils.showShort(resources.getString(R.string.upload_log_fail))
                cleanUpLogFiles(uploadLogName)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                try {
                    // A null body makes !! throw, and the catch below turns that into the failure
                    // toast.
                    val js = response.body()!!.string()
                    if (!TextUtils.isEmpty(js)) {
                        val data = RetrofitClient.jsonParse(js)
                        var uploadResult = JsonParser.fromJson(data, UploadLogResponse::class.java)
                        // Only code "200" with data shows a toast: status 0 is success, any other
                        // status is failure. Any other code or an empty body shows nothing.
                        if (uploadResult.getCode().equals("200") && uploadResult.getData() != null) {
                            if (uploadResult.getData().getStatus() == 0) {
                                ToastUtils.showShort(resources.getString(R.string.upload_log_success))
                            }else{
                                ToastUtils.showShort(resources.getString(R.string.upload_log_fail))
                            }
                        }
                    }

                }catch (e: Exception){
                    KtLog.logError("js交互请求onResponse：$e")
                    ToastUtils.showShort(resources.getString(R.string.upload_log_fail))
                }
                // Runs after success, failure and caught errors alike, so the files are always
                // removed and the dialog closed once a response arrives.
                cleanUpLogFiles(uploadLogName)
            }

        })
    }

    private fun cleanUpLogFiles(uploadLogName: String) {
        FileUtils2.deleteFile(uploadLogName)
        // For example, logs/a.zip also removes logs/a.log. Every ".zip" in the path is replaced,
        // not only the extension.
        val logName = uploadLogName.replace(".zip",".log")
        FileUtils2.deleteFile(logName)
        dismissLoadingDialog()
    }

    companion object {
        fun start(context: Context)
        {
            context.startActivity(Intent(context, UploadLogActivity::class.java))
        }
    }
}
