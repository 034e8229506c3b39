/*
 * Generic envelope mapping JSON resultCode, data and resultMsg onto code, data and message, where
 * T is the payload type.
 */
package com.lanrirex.idma.model

import com.google.gson.annotations.SerializedName

data class ResponseWrapper<T>(
    @SerializedName("resultCode") val code: Int,
    @SerializedName("data") val data: T,
    @SerializedName("resultMsg") val message: String
)
