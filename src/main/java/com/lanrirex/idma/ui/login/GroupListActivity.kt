/*
 * Lists groups from LoginViewModel and lets the user pick one before signing in through a web
 * page. The view model is shared with LoginPhoneActivity, and its state flow supplies toast
 * messages and the adapter's list. Tapping a row records selectedIndex, checks only that row and
 * enables the button. The button saves the chosen group, builds a TEL login URL from the phone
 * number extra and App.loginUrl, and opens WebActivity, passing on any push URL.
 */
package com.lanrirex.idma.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.adapter.GroupAdapter
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivityGroupListBinding
import com.lanrirex.idma.model.LoginType
import com.lanrirex.idma.ui.web.WebActivity
import com.lanrirex.idma.utils.ViewModelFactory
import kotlinx.coroutines.launch
import app.util.singleClick
import helper.getLoginUrl
import utils.ActivityUtils

class GroupListActivity : BaseActivity<ActivityGroupListBinding>() {

    private lateinit var loginViewModel: LoginViewModel
    private lateinit var adapter: GroupAdapter
    /**
     * -1 means no row is picked yet, and the button handler returns early in that case.
     */
    private var selectedIndex = -1  // 记录选中的位置
    private var pushUrl: String? = null


    /**
     *  初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {

        // The view model lookup that follows uses LoginPhoneActivity.instance with !!, so this
        // screen throws if that activity is gone.
        ActivityUtils.setup(this)

        // 与 LoginPhoneActivity 共用 ViewModel
        loginViewModel=ViewModelProvider(
            LoginPhoneActivity.instance!!,
            ViewModelFactory()
        ).get(LoginViewModel::class.java)
        try{
            pushUrl = intent.getStringExtra("PUSH_URL")
            KtLog.logInfo("TPush GroupListActivity pushUrl: "+pushUrl)
        }catch (e:Exception){
            KtLog.logError("GroupListActivity PUSH_URL Exception: "+e.message)
        }

        binding.titleTextView.text = getString(R.string.welcome) + AppUtils.getAppName()
        binding.goBackImageView.setOnClickListener {
            finish()
        }

        binding.recyclerViewGroup.layoutManager = LinearLayoutManager(this)

        adapter = GroupAdapter()
        binding.recyclerViewGroup.adapter = adapter

        lifecycleScope.launch {
            // lifecycleScope cancels this collection when the activity is destroyed.
            launch {
                loginViewModel.state.collect { state ->
                    state.message?.let {
                        ToastUtils.showShort(it)
                    }

                    // Each emission that carries groups replaces the adapter's whole list.
                    state.groupInfoList?.let {
                        adapter.setNewInstance(it)
                    }
                }
            }
        }

        // Every item's check flag is cleared and then the tapped one is set, so at most one row is
        // checked. A full refresh redraws all rows.
        adapter.mListener = {
            binding.getCodeButton.isEnabled = true
            selectedIndex = it
            for (i in 0 until adapter.data.size) {
                adapter.getItem(i)?.isCheck = false
            }
            adapter.getItem(it)?.isCheck = true
            adapter.notifyDataSetChanged()

        }

        binding.getCodeButton.singleClick {

            if (selectedIndex<0) {
                return@singleClick
            }else{
                val groupResponse = adapter.data[selectedIndex]
                KtLog.logInfo("数据>>>" + groupResponse)

                lifecycleScope.launch {
                    loginViewModel.saveGroupInfo(groupResponse)
                    // The tel extra is put in by newIntent, and !! throws if the activity was
                    // started without it.
                    var tel = intent.getStringExtra(LoginActivity.KEY_TEL)
                    var url =
                        getLoginUrl(
                            LoginType.TEL,
                            tel!!,
                            App.loginUrl
                        )
                    // This local intent shadows the activity's own intent property.
                    var intent = WebActivity.newIntent(this@GroupListActivity, url,pushUrl)
                    startActivity(intent)
                }
            }
        }
    }

    override fun getViewBinding(): ActivityGroupListBinding {
        return ActivityGroupListBinding.inflate(layoutInflater)
    }

    companion object {
        /**
         * 获取启动该 Activity 的 Intent 对象
         * @param context 上下文对象
         * @return 返回启动该 Activity 的 Intent 对象
         */
        fun newIntent(context: Context, tel: String, pushUrl: String?): Intent {
            // The extras use the same keys initView reads, LoginActivity.KEY_TEL and "PUSH_URL". A
            // null pushUrl is stored as null.
            val intent = Intent(context, GroupListActivity::class.java)
            intent.putExtra(LoginActivity.KEY_TEL, tel)

            intent.putExtra("PUSH_URL", pushUrl)
            return intent
        }


    }
}
