package com.lanrirex.idma.api

import com.google.gson.JsonParser
import com.lanrirex.idma.app.App
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import java.io.File

/**
 * The app's one API client: it keeps the service ApiService builds, so every caller shares one
 * OkHttp client and its interceptors.
 */
object RetrofitClient {

    private var service: ApiService? = null

    fun init(url: String): ApiService {
        val api = ApiService.instance(url)
        service = api
        return api
    }

    private fun api(): ApiService = service ?: init(App.apiBaseUrl)

    /**
     * Posts the file as the multipart part [name]; the caller enqueues or executes the call.
     */
    fun uploadFile(url: String, file: File, name: String): Call<ResponseBody> {
        val body = file.asRequestBody("application/octet-stream".toMediaType())
        val part = MultipartBody.Part.createFormData(name, file.name, body)
        return api().upload(url, part)
    }

    /**
     * The JSON object of an answer. An answer sent as a JSON string holding the object is
     * unwrapped; malformed text throws.
     */
    fun jsonParse(js: String): String {
        val element = JsonParser.parseString(js)
        return if (element.isJsonPrimitive && element.asJsonPrimitive.isString) {
            element.asString
        } else {
            element.toString()
        }
    }
}
