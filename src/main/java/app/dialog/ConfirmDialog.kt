/*
 * Builds a confirmation dialog from dialog_confirm_layout. Builder holds the title, message,
 * button labels and listeners, and create() inflates the view, fills it, wires both buttons and
 * stores the view in the new dialog's layout field. That view becomes the content in onCreate,
 * which runs on first show and then fixes the window size. Outside touches and back presses never
 * cancel the dialog, so only a button closes it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.util.singleClick
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils

class ConfirmDialog(context: Context?, style: Int): Dialog(context!!, style)  {
    /**
     * Runs from onCreate after the content view is set. The width is the screen width minus 100dp:
     * a 1080px screen at density 3 gives 1080 - 300 = 780px. The height wraps the content.
     */
    private fun adjustWindow() {
        val window = window
        setCanceledOnTouchOutside(false)
        val lp = window!!.attributes
        lp.width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(100f)
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
        setCancelable(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // layout is this dialog's own view, set by the create() that built it.
        setContentView(layout!!)
        adjustWindow()
    }

    /**
     * create() reads title, message and the labels once, so changing them later leaves a built
     * dialog unchanged. The listener fields are read only when a button is tapped.
     */
    class Builder( private val context: Context) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var positiveText: CharSequence? = null
        var negativeText: CharSequence? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        fun setMessage(message: CharSequence?): Builder {
            this.message = message
            return this
        }

        fun setPositiveListener(positiveListener: DialogInterface.OnClickListener?): Builder {
            this.positiveListener = positiveListener
            return this
        }

        fun setNegativeListener(negativeListener: DialogInterface.OnClickListener?): Builder {
            this.negativeListener = negativeListener
            return this
        }

        fun create(): ConfirmDialog {
            val dialog = ConfirmDialog(context,R.style.Theme_TimeTomerStudyCue)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_layout, null)
            dialog.layout = layout
            val tvTitle = layout.findViewById<TextView>(R.id.tvTitle)
            val tvMessage = layout.findViewById<TextView>(R.id.tvContent)
            val cancelTv = layout.findViewById<TextView>(R.id.tvNegative)
            val okTv = layout.findViewById<TextView>(R.id.tvPositive)
            // Null or empty text keeps whatever the layout defines for that view.
            if (!TextUtils.isEmpty(title)) {
                tvTitle.text = title
            }
            if (!TextUtils.isEmpty(message)) {
                // Spannable text plus LinkMovementMethod makes link spans in the message tappable,
                // and highlight colour 0 stops a tapped span from being highlighted.
                tvMessage.setText(message, TextView.BufferType.SPANNABLE)
                tvMessage.movementMethod = LinkMovementMethod.getInstance()
                tvMessage.highlightColor = 0
            }
            if (!TextUtils.isEmpty(positiveText)) {
                okTv.text = positiveText
            }
            if (!TextUtils.isEmpty(negativeText)) {
                cancelTv.text = negativeText
            }
            cancelTv.singleClick {
                // A listener replaces the default dismissal, so it must call dismiss itself or the
                // non-cancelable dialog stays open.
                if (negativeListener != null) {
                    negativeListener!!.onClick(
                        dialog,
                        DialogInterface.BUTTON_NEGATIVE
                    )
                } else {
                    dialog.dismiss()
                }
            }
            okTv.singleClick {
                if (positiveListener != null) {
                    positiveListener!!.onClick(
                        dialog,
                        DialogInterface.BUTTON_POSITIVE
                    )
                } else {
                    dialog.dismiss()
                }
            }
            // Consume clicks on the dialog body
            layout.setOnClickListener{  }
            return dialog
        }

    }

    private var layout: View? = null

}
