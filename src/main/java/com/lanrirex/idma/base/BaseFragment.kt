/*
 * Base for fragments: onCreateView gets the binding from the subclass's createBinding and returns
 * its root as the fragment view. A lazily created loading dialog satisfies LoadingDialogManager.
 */
package com.lanrirex.idma.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

import com.lanrirex.idma.interfac.LoadingDialogManager

import app.dialog.LoadingDialog

/**
 * @Description:    所有Fragment的父类
 */
abstract class BaseFragment<T : ViewBinding> : Fragment(), LoadingDialogManager {

    // 用于 ViewBinding
    private lateinit var _binding: T


    // 公共的 ViewBinding 访问入口
    val binding: T
        get() = _binding

    // 子类需要实现的抽象方法，返回 ViewBinding 实例
    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): T


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Replaced each time the view is recreated. Reading binding before the first onCreateView
        // throws, because the field is lateinit.
        _binding = createBinding(inflater, container)
        return _binding.root
    }


    /**
     * 菊花
     */
    override val loadingDialog: LoadingDialog by lazy {
        // requireContext throws IllegalStateException if first accessed while the fragment is
        // detached. After creation, the dialog keeps that context for the lifetime of this
        // fragment instance.
        LoadingDialog(requireContext())
    }

}
