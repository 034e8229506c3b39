/*
 * Version-check payload read by Gson, where isForceUpdate is kept as a String rather than a
 * Boolean.
 */
package com.lanrirex.idma.model

import com.google.gson.annotations.SerializedName

data class VersionResponse(

    @SerializedName("downloadUrl")val downloadUrl: String,
    @SerializedName("updateContent")val updateContent: String,
    @SerializedName("version")val version: String,
    @SerializedName("isForceUpdate")val isForceUpdate: String

)
