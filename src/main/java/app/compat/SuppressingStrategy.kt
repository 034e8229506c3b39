/*
 * Adds one throwable to another as a suppressed exception. It calls Throwable.addSuppressed
 * directly when the Android SDK level read by reflection is at least 19 or cannot be read, and
 * otherwise leaves the work to BasePlatform.
 */
package app.compat

import kotlin.jvm.JvmField
import platform.BasePlatform

public open class SuppressingStrategy public constructor() : BasePlatform() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    fun isSdkAtLeast(
        requiredVersion: Int,
    ): Boolean {
        val sdkVersion = SdkVersionHolder.sdkVersion
        // A null level counts as new enough. It is null when the Build class is missing, SDK_INT
        // is not an Int, or the level is not positive.
        return sdkVersion == null || sdkVersion >= requiredVersion
    }

    // Android SDK level read by reflection; null when it is not available
    object SdkVersionHolder {
        @JvmField
        val sdkVersion: Int? = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null) as? Int
        } catch ( cause: Throwable) {
            null
        }?.takeIf { it > 0 }
    }
}
