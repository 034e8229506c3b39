/*
 * Lets an implementer expose an optional LoadingDialog and show or hide it, silently ignoring any
 * exception, including the one thrown when the dialog is null.
 */
package com.lanrirex.idma.interfac

import app.dialog.LoadingDialog

interface LoadingDialogManager {
    val loadingDialog: LoadingDialog?

    fun showLoadingDialog() {
        try {
            loadingDialog!!.showLoading()

        } catch (ignored: Exception) {
        }
    }

    fun dismissLoadingDialog() {
        try {
            loadingDialog!!.hideLoading()

        } catch (ignored: Exception) {
        }
    }
}
