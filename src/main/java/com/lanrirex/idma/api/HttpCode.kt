package com.lanrirex.idma.api

/**
 * HTTP_SUCCESS_CODE is the transport status 200. It is unlike the body code checked by
 * TokenInterceptor.
 */
object HttpCode {

    /**
     * HTTP请求成功
     */
    const val HTTP_SUCCESS_CODE = 200
}
