package helper

import com.lanrirex.idma.app.App

object SessionHelper {

    /**
     * 登录成功时调用：清掉上一次会话留下的数据。The request extras in App.extras (sent with every
     * API request) belong to the previous session, so the new one starts without them.
     */
    fun clearSession() {
        App.extras.clear()
    }
}
