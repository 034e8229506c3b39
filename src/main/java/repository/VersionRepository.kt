package repository

import com.lanrirex.idma.api.ApiService
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.ResponseWrapper
import com.lanrirex.idma.model.Result
import com.lanrirex.idma.model.VersionResponse

/**
 * Asks the server for a version newer than the installed one.
 */
class VersionRepository {

    suspend fun fetchVersion(): Result<ResponseWrapper<VersionResponse?>> = apiCall {
        val context = App.context
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        ApiService.instance(App.apiBaseUrl).getBusinessAssistantAPPInfo(
            mapOf(
                "version" to (info.versionName ?: ""),
                "packageName" to context.packageName,
                "platform" to "android"
            )
        )
    }
}
