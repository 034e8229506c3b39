package com.lanrirex.idma.viewstate

import com.lanrirex.idma.model.GroupResponse

/**
 * What the login screens show: an error or a message to toast, the group found by alias, or
 * the groups of [phone].
 */
data class LoginUiState(
    val errorMessage: String? = null,
    val message: String? = null,
    val groupInfo: GroupResponse? = null,
    val groupInfoList: List<GroupResponse>? = null,
    val phone: String? = null
)
