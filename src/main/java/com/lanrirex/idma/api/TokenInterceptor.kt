/*
 * Reads each response body as text and parses it as a ResponseWrapper. When its code is 3001, it
 * posts a task to the main thread that opens LoginPhoneActivity as a new task and clears the
 * existing back stack. The body is then rebuilt from the same text, so later stages still get
 * readable content.
 */
package com.lanrirex.idma.api

import android.content.Intent
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lanrirex.android.apphelper.log.KtLog
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.ResponseWrapper
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class TokenInterceptor : Interceptor {
    private val gson = Gson()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val body = response.body
        // string() reads the whole body into memory. A missing body leaves str null, and an empty
        // body is rebuilt from it below.
        val str = body?.string()
        // An empty or non-JSON body (an error page, an image) is no wrapper and is passed on as is.
        val resp: ResponseWrapper<*>? = try {
            gson.fromJson(
                str,
                ResponseWrapper::class.java
            )
        } catch (e: JsonParseException) {
            null
        }

        if (resp != null && isTokenExpired(resp)) {
            val context = App.context
            val mainExecutor = ContextCompat.getMainExecutor(context)
            // intercept runs on the network call's thread, so starting the activity is posted to
            // the main executor. The response still returns normally.
            mainExecutor.execute {
                val intent = LoginPhoneActivity.createIntent(App.context, true)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                ContextCompat.startActivity(App.context, intent, null)

            }
        }

        // the original body has been consumed, so it is rebuilt from the read text
        val newBody = ResponseBody.create(response.body?.contentType(), str ?: "")
        return response.newBuilder().body(newBody).build()
    }


    private fun isTokenExpired(response: ResponseWrapper<*>): Boolean {
        KtLog.logInfo("拦截器:$response")
        // Only code 3001 in the wrapper counts as an expired token. Every parsed response is
        // logged before this check.
        return response.code == 3001
    }


}
