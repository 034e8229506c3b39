/*
 * Base for ViewBinding screens: onCreate gets the binding from the subclass, applies a transparent
 * status bar with dark icons, sets the content view, then hands off to initView. Resume and pause
 * are reported to the analytics agent. The class also lazily provides the loading dialog required
 * by LoadingDialogManager and manages one reusable top-anchored PopupWindow for permission text.
 */
package com.lanrirex.idma.base

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Process
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

import com.gyf.immersionbar.ImmersionBar
import com.lanrirex.idma.R
import com.lanrirex.idma.interfac.LoadingDialogManager
import com.lanrirex.idma.ui.SplashActivity
import com.umeng.analytics.MobclickAgent

import app.dialog.LoadingDialog

abstract class BaseActivity<T : ViewBinding> : AppCompatActivity(),
    LoadingDialogManager {

    // 用于 ViewBinding
    private lateinit var _binding: T

    // 公共的 ViewBinding 访问入口
    val binding: T
        get() = _binding

    /**
     * Holds at most one popup. It is reused across showPermissionPop calls and reset to null by
     * dismissPermissionPop.
     */
    var permissionPop: PopupWindow? = null


    // 子类需要实现的抽象方法，返回 ViewBinding 实例
    abstract fun getViewBinding(): T

    // 初始化视图的抽象方法
    abstract fun initView(savedInstanceState: Bundle?)

    /**
     * When the saved bundle has IS_CONFIG_CHANGE set to true, it is cleared and the splash is
     * restarted before super.onCreate, so super receives an empty bundle; this activity still
     * finishes creating.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.getBoolean("IS_CONFIG_CHANGE", false)) {
            savedInstanceState.clear()
            SplashActivity.restartSplash(this)
        }
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate. Reading binding before this line throws
        // UninitializedPropertyAccessException, because the field is lateinit.
        _binding = getViewBinding()

        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).fitsSystemWindows(false).init()

        setContentView(_binding.root)
        // Called after setContentView, so subclasses find their views already attached.
        initView(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume below, so the analytics agent records each visible period of this
        // screen.
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * 菊花
     */
    override val loadingDialog: LoadingDialog by lazy {
        // Created on first access to loadingDialog, not during onCreate.
        LoadingDialog(this)
    }

    /**
     * Ends the whole process at once; no further lifecycle callbacks run.
     */
    fun killProcess() {
        Process.killProcess(Process.myPid())
    }


    /**
     * s defaults to the title string resource; passing null leaves the title empty.
     */
    fun showPermissionPop(v: View, content: String, s: String? = getString(R.string.label_title_txt)) {
        // A popup that is still showing is dismissed before its content is swapped.
        permissionPop?.let {
            if (permissionPop?.isShowing == true) permissionPop?.dismiss()
        }
        val view = LayoutInflater.from(this).inflate(R.layout.activity_main_pop, null)
        if (permissionPop == null) {
            permissionPop = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        } else {
            // 复用弹窗时显示新填充的内容
            permissionPop?.contentView = view
        }

        view.findViewById<TextView>(R.id.tv_title).text = s
        view.findViewById<TextView>(R.id.tv_permission_content).text = content


        permissionPop?.apply {
            // Setting a background together with focusable and outside-touchable is what lets taps
            // outside the popup dismiss it.
            setBackgroundDrawable(BitmapDrawable())
            isFocusable = true //点击屏幕其它地方弹出框消失
            isOutsideTouchable = true //点击弹出框意外的地方弹出框消失
            animationStyle = R.style.resting_card_popup_anim

            // v supplies only the window token; the popup sits at the top of that window with no
            // offset.
            showAtLocation(v, Gravity.TOP, 0, 0)
        }
    }

    /**
     * Clearing the reference makes the next showPermissionPop create a fresh popup.
     */
    fun dismissPermissionPop() {
        if (permissionPop != null) {
            permissionPop?.dismiss()
            permissionPop = null
        }
    }

}
