/*
 * Builds LoginViewModel and VersionViewModel for a ViewModelProvider, each time with a new
 * repository; a request for any other class throws IllegalArgumentException.
 */
package com.lanrirex.idma.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanrirex.idma.ui.login.LoginViewModel
import com.lanrirex.idma.ui.version.VersionViewModel
import repository.LoginRepository
import repository.VersionRepository

/**
 * Creates the app's view models with their repositories.
 */
class ViewModelFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // isAssignableFrom is also true for a supertype, so a request for ViewModel itself gets a
        // LoginViewModel because this branch is tested first.
        modelClass.isAssignableFrom(LoginViewModel::class.java) -> LoginViewModel(LoginRepository()) as T
        modelClass.isAssignableFrom(VersionViewModel::class.java) -> VersionViewModel(VersionRepository()) as T
        else -> throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
