package helper

import android.net.Uri

object AppPreferences {

    /**
     * 给地址拼上 token 参数：uses "&" when the URL already has a query, "?" otherwise.
     * For example "https://h/p" gives "https://h/p?token=t", "https://h/p?a=1" gives
     * "https://h/p?a=1&token=t".
     */
    @JvmStatic
    fun appendToken(url: String, token: String): String {
        val separator = if (url.contains("?")) "&" else "?"
        return url + separator + "token=" + Uri.encode(token)
    }
}
