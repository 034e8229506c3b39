package util

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

/**
 * Genuine-copy check: the installed package's signing certificate must be the release one.
 */
object AppIntegrity {

    /**
     * SHA-256 of the release signing certificate, upper-case hex. The release value is not known
     * in this source tree, so no build made from it passes the check.
     */
    private const val RELEASE_CERT_SHA256 = ""

    @Suppress("DEPRECATION")
    fun isGenuine(context: Context): Boolean {
        val signatures = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        if (RELEASE_CERT_SHA256.isEmpty() || signatures.isNullOrEmpty()) return false
        val digest = MessageDigest.getInstance("SHA-256")
        return signatures.all { signature ->
            digest.digest(signature.toByteArray()).joinToString("") { "%02X".format(it) } == RELEASE_CERT_SHA256
        }
    }
}
