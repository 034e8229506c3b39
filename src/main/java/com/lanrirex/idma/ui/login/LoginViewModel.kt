/*
 * A ViewModel that looks up a login group through the repository, either by alias or by phone
 * number, and publishes each outcome on a StateFlow of LoginUiState. Each outcome replaces the
 * whole state object, so an error message and group data are never published together. The save
 * methods first write a value to the app DataStore and then copy it into static fields on App. If
 * the DataStore edit throws, the App fields keep their old values.
 */
package com.lanrirex.idma.ui.login

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.R
import com.lanrirex.idma.api.HttpCode
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.GroupResponse
import com.lanrirex.idma.model.Result
import com.lanrirex.idma.viewstate.LoginUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import repository.LoginRepository
import storage.PreferenceKeys
import storage.dataStore

class LoginViewModel (private val repository: LoginRepository) :
    ViewModel(){
    /**
     * Starts as a default LoginUiState. It is only ever replaced as a whole, never changed field
     * by field.
     */
    private val mutableState = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = mutableState

    fun loginByGroupAlias(groupAlias: String, context: Context){
        viewModelScope.launch {
            // Any Result that is not Success falls to the else branch and shows the same generic
            // error string.
            when(val result = repository.fetchGroupByAlias(groupAlias)) {
                is Result.Success -> {
                    val data = result.data
                    if(data.code==HttpCode.HTTP_SUCCESS_CODE){
                        // A success code with no groupId is treated as a failed lookup and shows
                        // the tips50 message.
                        if(data.data?.groupId==null){
                            mutableState.value = LoginUiState(context.getString(R.string.tips50))
                        }else{
                            // The state is published before saveGroupInfo suspends. Collectors can
                            // therefore see the group info before the DataStore write has
                            // finished.
                            this
                                .launch {
                                    mutableState.value = LoginUiState(groupInfo = data.data)
                                    saveGroupInfo(data.data)
                                }
                        }
                    }else{
                        // A non-success code puts the server's message into the state's first
                        // constructor argument, the same slot that the local error strings use.
                        mutableState.value = LoginUiState(data.message)
                    }
                }
                else -> {mutableState.value = LoginUiState(context.getString(R.string.api_request_error2))

                }
            }
        }
    }
    fun loginByTel(tel: String, context: Context){
        viewModelScope.launch {
            when(val result = repository.fetchGroupListByTel(tel)) {
                is Result.Success -> {
                    val data = result.data
                    if(data.code==HttpCode.HTTP_SUCCESS_CODE){
                        this
                            .launch {
                                // The phone number is kept next to the group list so that later
                                // steps can read it from the state.
                                mutableState.value = LoginUiState(groupInfoList = data.data, phone = tel)
                            }
                    }else{
                        mutableState.value = LoginUiState(data.message)
                    }
                }
                else -> {mutableState.value = LoginUiState(context.getString(R.string.api_request_error2))

                }
            }
        }
    }
    fun registerDevice(context: Context, groupUrl: String, deviceToken: String, topId: String, tel: String){
        viewModelScope.launch {
            when(val result = repository.registerDevice(groupUrl,deviceToken,topId,tel)) {
                is Result.Success -> {
                    val data = result.data
                    // A successful registration leaves the state as it is. Only failures publish a
                    // new value.
                    if(data.code!=HttpCode.HTTP_SUCCESS_CODE){
                        mutableState.value = LoginUiState(data.message)
                    }

                }
                else -> {
                    mutableState.value = LoginUiState(context.getString(R.string.tips51))
                }
            }
        }
    }
    suspend fun saveGroupInfo(groupData : GroupResponse){
        // All keys are written in one edit transaction. The App fields below are set only after
        // that transaction returns.
        App.context.dataStore.edit { data->
            data[PreferenceKeys.GROUP_ID] = groupData.groupId
            data[PreferenceKeys.GROUP_NAME] = groupData.groupName
            // A null or empty alias leaves any alias stored earlier in place, both here and in
            // App.groupAlias.
            if(!groupData.groupAlias.isNullOrEmpty())
                data[PreferenceKeys.GROUP_ALIAS] = groupData.groupAlias
            // For example, domainUrl "d" gives "d/app-login/", which is both stored as LOGIN_URL
            // and kept in App.loginUrl.
            App.loginUrl = groupData.domainUrl+"/app-login/"
            data[PreferenceKeys.LOGIN_URL] = App.loginUrl
            // A null language leaves the stored default language unchanged.
            groupData.defaultLanguage?.let { data[PreferenceKeys.DEFAULT_LANGUAGE] = it }
        }
        App.groupId = groupData.groupId
        App.groupName = groupData.groupName
        groupData.defaultLanguage?.let { App.language = it }
        if(!groupData.groupAlias.isNullOrEmpty())
            App.groupAlias = groupData.groupAlias


    }

    suspend fun saveGroupUrl(url:String){
        // For example, "u" becomes "u/". A url that already ends in a slash gets a second one, so
        // "u/" becomes "u//".
        val groupUrl = "$url/"
        App.context.dataStore.edit { data->
            data[PreferenceKeys.GROUP_URL] = groupUrl
        }
        App.groupUrl = groupUrl
    }

    suspend fun saveLoginType(loginType:String){
        App.context.dataStore.edit { data->
            data[PreferenceKeys.LOGIN_TYPE] = loginType
        }
        App.loginType = loginType
        // The log message records the new login type that was just saved.
        KtLog.logInfo("更新了登录方式>>>${App.loginType}")
    }
    suspend fun saveHomeUrl(homeUrl:String){
        App.context.dataStore.edit { data->
            data[PreferenceKeys.HOME_URL] = homeUrl
        }
        App.homeUrl = homeUrl
        KtLog.logInfo("更新了首页url>>>$homeUrl")
    }
    suspend fun saveTel(tel:String){
        App.context.dataStore.edit { data->
            data[PreferenceKeys.TEL] = tel
        }
        App.tel = tel
    }
}
