package repository

import com.lanrirex.idma.api.ApiService
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.GroupResponse
import com.lanrirex.idma.model.ResponseWrapper
import com.lanrirex.idma.model.Result

/**
 * The login calls of the user center. Each answer is Success with the server's wrapper (its
 * resultCode is for the caller to check), or Error when the call itself failed.
 */
class LoginRepository {

    private val api: ApiService
        get() = ApiService.instance(App.apiBaseUrl)

    suspend fun fetchGroupByAlias(alias: String): Result<ResponseWrapper<GroupResponse?>> =
        apiCall { api.getGroupInfoByGroupAlias(mapOf("groupAlias" to alias)) }

    suspend fun fetchGroupListByTel(tel: String): Result<ResponseWrapper<List<GroupResponse>?>> =
        apiCall { api.getGroupInfoListByPhone(mapOf("phone" to tel)) }

    /**
     * Registers the push token with the group's own server, [groupUrl] being its address.
     */
    suspend fun registerDevice(
        groupUrl: String,
        deviceToken: String,
        topId: String,
        tel: String
    ): Result<ResponseWrapper<*>> = apiCall {
        api.reportIosDeviceToken(
            groupUrl.trimEnd('/') + REGISTER_PATH,
            mapOf(
                "deviceToken" to deviceToken,
                "topGroupId" to topId,
                "phone" to tel,
                "deviceType" to "android"
            )
        )
    }

    companion object {
        const val REGISTER_PATH = "/user-center/api/login/reportDeviceToken"
    }
}

/**
 * Runs one call: a reply is Success, an exception or an empty reply is Error.
 */
internal suspend fun <T : Any> apiCall(block: suspend () -> T?): Result<T> =
    try {
        val reply = block()
        if (reply != null) Result.Success(reply) else Result.Error(IllegalStateException("empty reply"))
    } catch (e: Exception) {
        Result.Error(e)
    }
