package helper

import android.net.Uri

/**
 * 拼接网页登录地址：[baseUrl] is the group's login page (App.loginUrl, "<domain>/app-login/"), to
 * which the login type and the (encoded) phone number are added, e.g.
 * "https://d/app-login/?loginType=0&tel=13800000000".
 */
fun getLoginUrl(loginType: String, tel: String, baseUrl: String): String {
    return "$baseUrl?loginType=$loginType&tel=${Uri.encode(tel)}"
}
