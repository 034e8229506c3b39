package com.lanrirex.idma.api

import com.lanrirex.android.apphelper.log.KtLog
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Logs each call: method, URL, response code and time taken; a failed call is logged as an
 * error and rethrown.
 */
class HttpLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            KtLog.logError("请求失败 ${request.method} ${request.url}: $e")
            throw e
        }
        val ms = (System.nanoTime() - start) / 1_000_000
        KtLog.logInfo("请求 ${request.method} ${request.url} -> ${response.code} (${ms}ms)")
        return response
    }
}
