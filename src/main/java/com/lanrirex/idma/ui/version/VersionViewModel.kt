/*
 * Checks for a new app version and exposes the outcome as a StateFlow of VersionUiState. A success
 * code publishes the version info, another code publishes the server message, and a failed fetch
 * publishes a fixed error text.
 */
package com.lanrirex.idma.ui.version

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrirex.idma.api.HttpCode
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.Result
import com.lanrirex.idma.model.VersionResponse
import com.lanrirex.idma.viewstate.VersionUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import repository.VersionRepository

class VersionViewModel(
    private val repository: VersionRepository
) : ViewModel() {
    private val uiState = MutableStateFlow(VersionUiState())
    val state: StateFlow<VersionUiState> = uiState

    fun checkVersion() {
        viewModelScope.launch {
            val result=repository.fetchVersion()
            if (result is Result.Success){
                // Set on any successful fetch, before the response code is checked.
                App.isRelease = true
                if (result.data.code==HttpCode.HTTP_SUCCESS_CODE){
                    launch {
                        uiState.value=VersionUiState(versionInfo = result.data.data as VersionResponse)
                    }
                }else{
                    uiState.value=VersionUiState(message = result.data.message)
                }
            }else{
                uiState.value=VersionUiState(message = "version check error")
            }
        }
    }
}
