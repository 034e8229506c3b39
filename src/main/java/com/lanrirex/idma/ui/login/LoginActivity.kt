/*
 * Hosts the login fragment for a given phone number. It creates VersionViewModel and
 * LoginViewModel scoped to this activity and reads an optional push URL from the intent. On a
 * fresh start it puts LoginFragment into the container, passing true, the phone number and the
 * push URL.
 */
package com.lanrirex.idma.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.base.BaseActivity
import com.lanrirex.idma.databinding.ActivityFragmentContainerBinding
import com.lanrirex.idma.ui.version.VersionViewModel
import com.lanrirex.idma.utils.ViewModelFactory
import utils.ActivityUtils

class LoginActivity : BaseActivity<ActivityFragmentContainerBinding>() {

    private lateinit var versionViewModel: VersionViewModel
    private lateinit var loginViewModel: LoginViewModel
    private var pushUrl: String? = null

    override fun getViewBinding(): ActivityFragmentContainerBinding {
        return ActivityFragmentContainerBinding.inflate(layoutInflater)
    }

    /**
     *  初始化视图
     */
    override fun initView(savedInstanceState: Bundle?) {

        ActivityUtils.setup(this)

        //定义
        versionViewModel=ViewModelProvider(
            this, ViewModelFactory()
        ).get(VersionViewModel::class.java)

        //定义
        loginViewModel=ViewModelProvider(
            this, ViewModelFactory()
        ).get(LoginViewModel::class.java)

        try {
            pushUrl = intent.getStringExtra("PUSH_URL")
            KtLog.logInfo("TPush LoginActivity pushUrl: "+pushUrl)
        }catch (e:Exception){
            KtLog.logError("LoginActivity PUSH_URL Exception: "+e.message)
        }

        // Skipped on recreation because the fragment manager restores the fragment itself.
        // Replacing it again would create a second instance. commitNow adds the fragment
        // synchronously.
        if (savedInstanceState == null) {

            var tel = intent.getStringExtra(KEY_TEL)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainerView,
                    LoginFragment.newInstance(true, tel!!, pushUrl)
                )
                .commitNow()
        }
    }

    companion object {
        /**
         * GroupListActivity also reads the phone number under this key.
         */
        const val KEY_TEL = "TEL"

        /**
         * 获取启动该 Activity 的 Intent 对象
         * @param context 上下文对象
         * @return 返回启动该 Activity 的 Intent 对象
         */
        fun newIntent(context: Context, tel: String, pushUrl: String? = null):Intent{
            // pushUrl defaults to null, so callers without a push link can leave it out. A missing
            // tel would make initView throw at tel!!.
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra(KEY_TEL,tel)
            intent.putExtra("PUSH_URL", pushUrl)
            return intent
        }
    }
}
