/*
 * Phone-number login screen. The get-code button turns on once the trimmed input has at least 11
 * characters, but it only requests a code when the privacy checkbox is ticked and the number
 * passes an exact mobile-number check. When the box is unticked, the button and the
 * alternate-login group show a popup tip near the checkbox instead. Results come back through the
 * activity-scoped LoginViewModel state flow, and the number of groups returned decides which
 * screen opens next. The optional push URL from the arguments is passed to every login or web
 * screen started from here.
 */
package com.lanrirex.idma.ui.login

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.app.App
import com.lanrirex.idma.base.BaseFragment
import com.lanrirex.idma.databinding.FragmentLoginPhoneBinding
import com.lanrirex.idma.model.LoginType
import com.lanrirex.idma.ui.web.WebActivity
import com.lanrirex.idma.utils.ViewModelFactory
import com.lanrirex.idma.viewstate.LoginUiState
import app.util.singleClick
import helper.PopupLocator
import helper.getLoginUrl
import kotlinx.coroutines.launch

class LoginPhoneFragment : BaseFragment<FragmentLoginPhoneBinding>() {
    private lateinit var loginViewModel: LoginViewModel
    /**
     * Mirrors the checkbox and gates both the code request and the alternate login.
     */
    private var privacyChecked: Boolean = false
    private var pushUrl: String? = null // TPush跳转网页
    /**
     * Created on first use and reused afterwards; dismissed when the box is ticked or the view is
     * destroyed.
     */
    private var popupWindow: PopupWindow? = null

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) = FragmentLoginPhoneBinding.inflate(inflater, parent, false)

    private fun showPrivacyTip(view: View) {
        // Hides the keyboard first so it does not cover the tip.
        KeyboardUtils.hideSoftInput(requireActivity())
        val contentView = LayoutInflater.from(requireContext()).inflate(R.layout.privacy_tip_layout, null)
        val privacyTip = contentView.findViewById<TextView>(R.id.privacy_tip)
        val privacyTipTriangle = contentView.findViewById<ImageView>(R.id.privacy_tip_triangle)

        // Only the first call builds the window, so later calls reuse the existing one.
        popupWindow = popupWindow ?: PopupWindow(
            contentView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        // Gives the popup an empty ColorDrawable background, then makes it non-focusable and not
        // outside-touchable, so touches reach the screen beneath and the user can still tap the
        // checkbox.
        popupWindow!!.setBackgroundDrawable(ColorDrawable())
        popupWindow!!.isFocusable = false
        popupWindow!!.isOutsideTouchable = false

        val elevationPx = 25
        // Only the vertical coordinate of this result is used; the horizontal one comes from the
        // anchor's own window position below.
        val location = PopupLocator.locate(view, contentView)
        val screenLoc = IntArray(2)
        view.getLocationInWindow(screenLoc)
        val viewX = screenLoc[0]

        // 计算箭头中心点
        val arrowCenterOffset = (privacyTip.layoutParams.width * 35) / 236 -
                privacyTipTriangle.layoutParams.width / 2 + 1
        // 计算PopupWindow的x坐标
        val popupX = viewX - arrowCenterOffset
        // 计算PopupWindow的y坐标
        val popupY = location[1] + elevationPx
        popupWindow!!.showAtLocation(view, Gravity.START or Gravity.TOP, popupX, popupY)

        popupWindow!!.setOnDismissListener {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this fragment shares one LoginViewModel instance with its
        // host activity.
        loginViewModel = ViewModelProvider(
            requireActivity(),
            ViewModelFactory()
        )[LoginViewModel::class.java]
        try {
            pushUrl = arguments?.getString("PUSH_URL")
            KtLog.logInfo("TPush LoginPhoneFragment pushUrl: $pushUrl")
        } catch (e: Exception) {
            KtLog.logError("LoginPhoneFragment PUSH_URL Exception: ${e.message}")
        }
        binding.titleTextView.text = getString(R.string.login_title) + AppUtils.getAppName()
        // Runs while the fragment's lifecycle scope is active; each emitted state goes to
        // handleLoginState.
        lifecycleScope.launch {
            launch {
                loginViewModel.state.collect { state -> handleLoginState(state) }
            }
        }

        // The text watcher is attached only after this point, so setText does not trigger it, and
        // the button state has to be set here by hand.
        if (App.tel.isNotEmpty()) {
            binding.phoneEditText.setText(App.tel)
            binding.getCodeButton.isEnabled = binding.phoneEditText.text.toString().trim().isNotEmpty()
                    && binding.phoneEditText.text.toString().trim().length >= 11
        }
        binding.privacyTextView.text = SpanUtils()
            .append(getString(R.string.login_title_txt))
            .setUnderline()
            .create()

        binding.phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                // Uses the same rule as the prefill: trimmed text of at least 11 characters.
                // Stricter validation happens only on click.
                binding.getCodeButton.isEnabled = charSequence.toString().trim().isNotEmpty()
                        && charSequence.toString().trim().length >= 11
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        binding.privacyCheck.setOnCheckedChangeListener { _, isChecked ->
            privacyChecked = isChecked
            if (isChecked) {
                popupWindow?.dismiss()
            }
        }
        // On success, loginByTel reports its result through the state flow, where the loading
        // dialog is dismissed.
        binding.getCodeButton.singleClick {
            if (privacyChecked) {
                val phone = binding.phoneEditText.text.toString().trim()
                if (RegexUtils.isMobileExact(phone)) {
                    showLoadingDialog()
                    loginViewModel.loginByTel(phone, context!!)
                } else {
                    ToastUtils.showShort(getString(R.string.wrong_phone))
                }
            } else {
                showPrivacyTip(binding.privacyCheck)
            }
        }
        binding.loginGroup.singleClick {
            if (privacyChecked) {
                // Opens the other login screen with an empty phone number.
                startActivity(LoginActivity.newIntent(context!!, "", pushUrl))
            } else {
                showPrivacyTip(binding.privacyCheck)
            }
        }
        binding.privacyCheck.setBackgroundResource(0)
        binding.privacyTextView.singleClick {
            startActivity(WebActivity.newIntent(context!!, App.privacyUrl))
        }
    }

    /**
     * Each non-null field is handled on its own, so one state can dismiss the dialog several times
     * and show more than one toast.
     */
    private suspend fun handleLoginState(state: LoginUiState) {
        state.errorMessage?.let { message ->
            dismissLoadingDialog()
            // Error messages containing this code are not shown to the user, but the dialog is
            // still dismissed.
            if (!message.contains("60002")) {
                ToastUtils.showShort(message)
            }
        }
        state.message?.let { message ->
            dismissLoadingDialog()
            ToastUtils.showShort(message)
        }
        // Routing by group count: none opens LoginActivity with the phone; exactly one is saved
        // and opens the web login URL; more than one opens the group list. In every branch, phone
        // must be non-null whenever groups are present.
        state.groupInfoList?.let { groups ->
            dismissLoadingDialog()
            when {
                groups.isEmpty() -> startActivity(LoginActivity.newIntent(requireContext(), state.phone!!, pushUrl))
                groups.size == 1 -> {
                    loginViewModel.saveGroupInfo(groups[0])
                    startActivity(
                        WebActivity.newIntent(requireContext(),
                            getLoginUrl(LoginType.TEL, state.phone!!, App.loginUrl), pushUrl)
                    )
                }
                else -> startActivity(GroupListActivity.newIntent(requireContext(), state.phone!!, pushUrl))
            }
        }
    }

    override fun onDestroyView() {
        // Dismisses the tip before the view is torn down, so the popup is not left on screen.
        popupWindow?.dismiss()
        super.onDestroyView()
    }

    companion object {
        /**
         * The push URL is stored under the key that onViewCreated reads. The "enable_go_back" flag
         * is not read in this class.
         */
        fun newInstance(enableGoBack: Boolean, pushUrl: String?): Fragment {
            val fragment = LoginPhoneFragment()
            val args = Bundle().apply {
                putBoolean("enable_go_back", enableGoBack)
                putString("PUSH_URL", pushUrl)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
