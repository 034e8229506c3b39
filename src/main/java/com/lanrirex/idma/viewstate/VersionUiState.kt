package com.lanrirex.idma.viewstate

import com.lanrirex.idma.model.VersionResponse

/**
 * The version check's result: an error, a message (for one, already the latest), or the newer
 * version.
 */
data class VersionUiState(
    val errorMessage: String? = null,
    val message: String? = null,
    val versionInfo: VersionResponse? = null
)
