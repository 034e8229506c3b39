package com.lanrirex.idma.api

import com.lanrirex.idma.app.App
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's headers (language, top group) and every entry of App.extras (for one, the log
 * upload's keystr, lotcode and auth) to each request.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("yc-language", App.language)
            .header("topGroupId", App.groupId)
        // a copy, as the screens may change the extras while a call runs
        for ((key, value) in HashMap(App.extras)) {
            if (value != null) {
                builder.header(key, value.toString())
            }
        }
        return chain.proceed(builder.build())
    }
}
