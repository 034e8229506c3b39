package com.lanrirex.idma.api

/**
 * HTTP_SUCCESS_CODE is the success code 200 that the server's replies carry as resultCode.
 */
object HttpCode {

    /**
     * HTTP请求成功
     */
    const val HTTP_SUCCESS_CODE = 200
}
