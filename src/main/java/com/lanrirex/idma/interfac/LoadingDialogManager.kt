package com.lanrirex.idma.interfac

import app.dialog.LoadingDialog

interface LoadingDialogManager {
    fun getLoadingDialog(): LoadingDialog?

    fun showLoadingDialog() {
        // A null dialog, or any exception from showing it, is silently ignored.
        try {
            getLoadingDialog()!!.showLoading()

        } catch (ignored: Exception) {
        }
    }

    fun dismissLoadingDialog() {
        // Hiding fails silently the same way.
        try {
            getLoadingDialog()!!.hide()

        } catch (ignored: Exception) {
        }
    }
}
