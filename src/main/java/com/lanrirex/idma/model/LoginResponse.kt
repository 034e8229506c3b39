/*
 * Holds the userId and token that Gson maps from login JSON.
 */
package com.lanrirex.idma.model

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("userId")
    val userId: String,

    @SerializedName("token")
    val token: String
)
