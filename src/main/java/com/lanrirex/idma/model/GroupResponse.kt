/*
 * Carries one group entry that Gson fills from the JSON keys groupId to defaultLanguage, plus a
 * local isCheck selection flag; it is Serializable, so the whole object can be stored or passed as
 * one value.
 */
package com.lanrirex.idma.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GroupResponse(
    @SerializedName("groupId")val groupId: String,
    @SerializedName("groupName")val groupName: String,
    @SerializedName("domainUrl")val domainUrl: String,
    @SerializedName("groupAlias")val groupAlias: String? = null,
    @SerializedName("defaultLanguage")val defaultLanguage: String? = null,

    // 选中状态的本地标记
    var isCheck: Boolean=false
) : Serializable {
    /**
     * Prints every constructor field, quoting the string ones, so a null alias or language shows
     * as 'null'.
     */
    override fun toString(): String =
        "GroupResponse(groupId='$groupId', groupName='$groupName', domainUrl='$domainUrl', groupAlias='$groupAlias', defaultLanguage='$defaultLanguage', isCheck=$isCheck)"
}
