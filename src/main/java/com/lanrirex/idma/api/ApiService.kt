/*
 * Declares the Retrofit endpoints for SMS codes, login, logout, group lookups, app version info,
 * device token reporting and file upload. Most return the server's ResponseWrapper. A companion
 * object builds one shared service on demand: instance records the base URL, and newInstance wires
 * an OkHttp client with header, logging and token interceptors before Retrofit creates the proxy.
 * After that the first service is reused, so the base URL in effect at that first build stays in
 * force.
 */
package com.lanrirex.idma.api

import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.GroupResponse
import com.lanrirex.idma.model.LoginResponse
import com.lanrirex.idma.model.ResponseWrapper
import com.lanrirex.idma.model.VersionResponse
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Url

@JvmSuppressWildcards
interface ApiService {


    @GET("user-center/api/login/sendMessage")
    suspend fun getSMSCode(@QueryMap paramsMap: Map<String, Any>): ResponseWrapper<*>

    /**
     * Upload takes a full URL and returns a Call instead of suspending. The caller runs it and
     * reads the raw ResponseBody.
     */
    @Multipart
    @POST
    fun upload(@Url url: String, @Part file: MultipartBody.Part): Call<ResponseBody>

    @POST("user-center/api/login/loginOut")
    suspend fun logout(): ResponseWrapper<*>

    @POST("user-center/api/login/getGroupInfoListByPhone")
    suspend fun getGroupInfoListByPhone(@Body paramsMap: Map<String, Any>): ResponseWrapper<List<GroupResponse>?>

    @GET("user-center/api/login/getGroupInfoByGroupAlias")
    suspend fun getGroupInfoByGroupAlias(@QueryMap paramsMap: Map<String, Any>): ResponseWrapper<GroupResponse?>

    @GET("user-center/api/login/getTopGroupInfoListByPhone")
    suspend fun getTopGroupInfoListByPhone(@QueryMap paramsMap: Map<String, Any>): ResponseWrapper<List<GroupResponse>?>

    /**
     * IOS上报deviceToken
     */
    @POST
    suspend fun reportIosDeviceToken(@Url url: String, @Body paramsMap: Map<String, Any>): ResponseWrapper<*>?

    @POST("user-center/api/login/getBusinessAssistantAPPInfo")
    suspend fun getBusinessAssistantAPPInfo(@Body smsCodeVO: Map<String, Any>): ResponseWrapper<VersionResponse?>?


    @POST("user-center/api/login/oneClickLogin")
    suspend fun oneLogin(@Body loginVO: Map<String, String>): ResponseWrapper<LoginResponse?>

    @POST("user-center/api/login/appLogin")
    suspend fun loginBySMSCode(@Body smsCodeVO: Map<String, Any>): ResponseWrapper<LoginResponse?>

    companion object {

        private var service: ApiService? = null

        private var baseUrl = App.apiBaseUrl

        fun instance(url: String? = App.apiBaseUrl): ApiService {
            // A null url, even one passed explicitly, throws here. A later, different url only
            // changes baseUrl and does not change the cached service.
            baseUrl = url!!
            return service ?: newInstance()
        }

        private fun newInstance(): ApiService {
            val httpClient = OkHttpClient.Builder()
            // Application interceptors nest in the order they are added. Requests pass through the
            // header, log and token interceptors in that order, and responses come back the
            // reverse way, so TokenInterceptor has rebuilt the body before the others see it.
            httpClient.addInterceptor(HeaderInterceptor())
            httpClient.addInterceptor(HttpLogInterceptor())
            httpClient.addInterceptor(TokenInterceptor())
            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()

            service = retrofit.create(ApiService::class.java)
            return service!!
        }
    }

}
