/*
 * Shows an available app update passed in through the intent and drives its download and install.
 * initView reads the UpdateInfo and wires the buttons for a forced or optional update based on its
 * strategy. If a download id is already stored, it queries that download and either offers install
 * or resumes polling. Polling runs on a background thread that queries the download every 200 ms
 * and posts progress to the UI thread. The volatile polling flag ends that loop and is cleared on
 * destroy, success, failure or removal.
 */
package com.lanrirex.idma.ui.version

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lanrirex.idma.R
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivityUpdateBinding
import update.ApkInstaller
import update.DownloadManager
import update.UpdateInfo
import android.app.DownloadManager as SystemDownloadManager

class UpdateActivity : BaseActivity<ActivityUpdateBinding>() {

    private var versionInfo: UpdateInfo? = null

    // 更新App的实现
    private var downloader: DownloadManager? = null

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .fitsSystemWindows(false)
            .init()

        // 1、解析数据
        versionInfo = intent.getParcelableExtra(KEY_BEAN)
        downloader = DownloadManager()
        binding.updateVersion.text =
            if (versionInfo!!.content.isEmpty()) {
                "发现新版本"
            } else {
                versionInfo!!.content
            }

        // 2、绑定事件监听
        if (versionInfo!!.strategy == 1) {
            setupForcedUpdate()
        } else {
            setupOptionalUpdate()
        }

        // 3、若任务正在下载中，开始轮询下载进度
        if (versionInfo!!.downId == 0L) {
            return
        }
        // A null query result, or a status other than successful or running, leaves the buttons as
        // they were just set up.
        downloader!!.query(this, versionInfo!!.downId)?.let { downInfo ->
            when (downInfo.status) {
                SystemDownloadManager.STATUS_SUCCESSFUL -> {
                    setupInstallButton(downInfo.localUrl)
                }
                SystemDownloadManager.STATUS_RUNNING -> {
                    startDownloadPolling()
                }
                else -> {
                }
            }
        }
    }

    override fun getViewBinding(): ActivityUpdateBinding {
        return ActivityUpdateBinding.inflate(layoutInflater)
    }

    /**
     * Does nothing, so the back key never closes this screen; the user can leave only through a
     * button that calls finish.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the polling loop; the thread stops after its current sleep and query.
        polling = false
    }

    fun setupInstallButton(fileUri: String) {
        binding.tvUpdate.apply {
            isEnabled = true
            text = getString(R.string.action_update_install)
            setOnClickListener {
                ApkInstaller.install(
                    applicationContext,
                    Regex("file://").replace(fileUri, ""),
                    AppUtils.getAppPackageName() + ".fileProvider"
                )
            }
        }
    }

    private var downloadThread: Thread? = null
    fun startDownloadPolling() {
        binding.tvUpdate.isEnabled = false
        // Only one polling thread runs at a time; a repeat call just disables the button.
        if (downloadThread != null) {
            return
        }
        polling = true
        downloadThread = object : Thread() {
            @SuppressLint("SetTextI18n")
            override fun run() {
                super.run()
                while (polling) {
                    try {
                        // Waits 200 ms between queries; an interrupt is only logged and the loop
                        // carries on.
                        sleep(200)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // The query runs off the main thread and the result is applied on the UI
                    // thread; a null result means the download was removed, which stops polling
                    // and restores the buttons.
                    downloader!!.query(this@UpdateActivity, versionInfo!!.downId)?.let { downInfo ->
                        runOnUiThread {
                            // UI更新，下载进度
                            binding.tvUpdate.text = "${downInfo.progress()}%"
                            if (downInfo.status == SystemDownloadManager.STATUS_SUCCESSFUL) {
                                setupInstallButton(downInfo.localUrl)
                                // On success this clears polling but keeps downloadThread set, so
                                // any later startDownloadPolling call returns early.
                                polling = false
                            } else if (downInfo.status == SystemDownloadManager.STATUS_FAILED) {
                                stopDownloadPolling()
                            }
                        }
                    } ?: runOnUiThread { stopDownloadPolling() } // download removed
                }
            }
        }
        downloadThread!!.start()
    }

    // 失败或被移除的下载：停止轮询，按钮恢复可用，可重新下载
    private fun stopDownloadPolling() {
        // Clearing downloadThread lets a new download start a fresh polling thread.
        polling = false
        downloadThread = null
        if (versionInfo!!.strategy == 1) setupForcedUpdate() else setupOptionalUpdate()
        binding.tvUpdate.isEnabled = true
    }

    /**
     * Written on the UI thread and read by the polling thread, so it is volatile.
     */
    @Volatile
    private var polling = false // 是否继续轮询下载进度

    fun setupOptionalUpdate() {
        binding.tvUpdate.text = getString(R.string.action_update_update)
        binding.tvCancel.visibility = View.VISIBLE
        binding.tvCancel.setOnClickListener { // 取消
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        binding.tvUpdate.setOnClickListener { // 更新
            ToastUtils.showShort(getString(R.string.action_update_download_tip))
            val info: UpdateInfo = versionInfo!!
            // Stores the new download id in the info so a later launch can resume through downId.
            info.downId = downloader!!.enqueue(
                this, info.packageUrl, info.title, info.content
            )

            // 回传数据到Launcher
            intent.putExtra(KEY_BEAN, info)
            // Sends the updated info back under the same KEY_BEAN extra that was used to open this
            // screen.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    fun setupForcedUpdate() {
        binding.tvUpdate.text = getString(R.string.action_update_download_tip)
        binding.tvCancel.visibility = View.GONE
        binding.tvUpdate.setOnClickListener { // 强制升级
            ToastUtils.showShort(getString(R.string.action_update_download_tip))
            val info = versionInfo!!
            info.downId = downloader!!.enqueue(
                this,
                info.packageUrl,
                info.title,
                info.content
            )
            // The forced path stays open and polls, so the button turns into a progress display
            // and then an install button.
            startDownloadPolling()
        }
    }

    companion object Launcher {
        const val KEY_BEAN = "bean"

        /**
         * 创建Intent，Launcher使用
         * @param context Context
         * @param bean UpdateInfo
         * @return Intent
         */
        fun createIntent(context: Context, bean: UpdateInfo): Intent {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra(KEY_BEAN, bean)
            return intent
        }
    }
}
