/*
 * Holds four optional login strings, each null unless given.
 */
package com.lanrirex.idma.model

data class JSLoginSuccessModel(
   val groupLoginType:String? = null,
    val groupUrl:String? = null,
    val homePageUrl:String? = null,
    val userPhone:String? = null
)
