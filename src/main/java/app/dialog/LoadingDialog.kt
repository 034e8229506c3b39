/*
 * Shows a centred, non-cancelable loading indicator. An outer LoadingDialog made with the
 * one-argument constructor acts as a handle: showLoading builds and shows an inner LoadingDialog
 * in dialog_loading style, and hideLoading dismisses it. Calls must start with showLoading, since
 * dialog and mContext are lateinit.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import coil.Coil
import coil.request.ImageRequest

class LoadingDialog : Dialog {
    lateinit var dialog:LoadingDialog
    private lateinit var mContext:Context

    constructor(context: Context) : super(context) {
        this.mContext = context
    }

    /**
     * This constructor leaves mContext unset, so an instance made with it cannot run showLoading.
     */
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    fun hideLoading(){
        if(dialog.isShowing){
            dialog.dismiss()
        }
    }
    @SuppressLint("CheckResult")
    fun showLoading(): LoadingDialog{
        // Each call builds and shows a new inner dialog and replaces the reference that
        // hideLoading dismisses, after hiding the one it replaces.
        if (::dialog.isInitialized) hideLoading()
        dialog = LoadingDialog(mContext, R.style.dialog_loading)
        dialog.setContentView(R.layout.dialog_loading_layout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val dialogWindow = dialog.getWindow()
        val lp: WindowManager.LayoutParams = dialogWindow!!.getAttributes()
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.getAttributes().gravity = Gravity.CENTER
        dialogWindow.setAttributes(lp)
        dialog.show()
        val view = dialog.findViewById<ImageView>(R.id.imgLoading)
        // The image request is enqueued, so progress_dialog loads into imgLoading asynchronously
        // after the dialog is already visible.
        Coil.imageLoader(view.context).enqueue(ImageRequest.Builder(view.context).data(R.drawable.progress_dialog).target(view).build())
        // Returns the inner dialog, not this handle.
        return dialog
    }

}
