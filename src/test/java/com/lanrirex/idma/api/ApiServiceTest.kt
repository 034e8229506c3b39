/*
 * Tests LoginRepository calls against the local StubServer, and the token interceptor used by
 * RetrofitClient. Repository methods return Result. ok unwraps a Success by cast, so any other
 * case fails the test with a ClassCastException. Refusals by the server still arrive as Success,
 * with a non-200 code in the body.
 */
package com.lanrirex.idma.api

import android.content.Intent
import android.os.Looper
import com.lanrirex.idma.TestServer
import com.lanrirex.idma.app.App
import com.lanrirex.idma.model.Result
import com.lanrirex.idma.ui.login.LoginPhoneActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.LoginRepository

@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {

    private val repo = LoginRepository()

    @Before
    fun setUp() {
        TestServer.server
        // App.extras holds the session token; clearing it keeps a token set by another test away
        // from the server.
        App.extras.clear()
    }

    private fun <T : Any> ok(r: Result<T>): T = (r as Result.Success).data

    @Test
    fun aliasResolvedAndRefused() = runBlocking {
        val found = ok(repo.fetchGroupByAlias("demo"))
        assertEquals(200, found.code)
        assertEquals("G1001", found.data!!.groupId)
        // An unknown alias is not an error: the body carries code 60001 and its message.
        val refused = ok(repo.fetchGroupByAlias("nosuch"))
        assertEquals(60001, refused.code)
        assertEquals("群组不存在", refused.message)
    }

    @Test
    fun phoneResolvedAndRefused() = runBlocking {
        val found = ok(repo.fetchGroupListByTel("13800000002"))
        assertEquals(listOf("G1001", "G1002", "G1003"), found.data!!.map { it.groupId })
        // A known-format number with no groups returns an empty list, while the short number
        // '12345' gets code 60003.
        assertEquals(0, ok(repo.fetchGroupListByTel("13900000000")).data!!.size)
        assertEquals(60003, ok(repo.fetchGroupListByTel("12345")).code)
    }

    @Test
    fun deviceRegisteredOnTheGroupUrlAndFailedCallIsError() = runBlocking {
        // Registration goes to the group's own base URL, not App.apiBaseUrl, and the server
        // records the token under group/phone.
        assertEquals(200, ok(repo.registerDevice("http://127.0.0.1:18089/east/", "tok-7", "G1002", "13800000002")).code)
        assertEquals("tok-7", TestServer.server.deviceTokens()["G1002/13800000002"])
        // Nothing listens on port 1, so the call fails and the repository returns Error instead of
        // throwing.
        assertTrue(repo.registerDevice("http://127.0.0.1:1/east", "tok-7", "G1002", "1") is Result.Error)
    }

    @Test
    fun staleSessionOpensPhoneLoginOnNewTaskAndCallerGetsBody() {
        // The server answers a stale token with code 3001.
        App.extras["token"] = "stale"
        val body = runBlocking {
            // Called on RetrofitClient directly so the raw body is checked: the caller still
            // receives it while the login screen is started.
            RetrofitClient.init(App.apiBaseUrl).getGroupInfoByGroupAlias(mapOf("groupAlias" to "demo"))
        }
        assertEquals(3001, body.code)
        assertEquals("登录已失效，请重新登录", body.message)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var started: Intent? = null
        // The start may be posted asynchronously; this polls up to 100 times, idling the main
        // looper and sleeping 50 ms between tries.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            started = app.nextStartedActivity ?: run { Thread.sleep(50); null }
            if (started != null) break
        }
        assertEquals(LoginPhoneActivity::class.java.name, started!!.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // A masked compare: these two flags must be set, and others may be set too.
        assertEquals(flags, started.flags and flags)
        assertEquals(true, started.getBooleanExtra("isTokenExpired", false))
        // Cleared again so the plain request below carries no token.
        App.extras.clear()
        // a page that is not JSON passes through unchanged
        val page = OkHttpClient.Builder().addInterceptor(TokenInterceptor()).build()
            .newCall(Request.Builder().url(App.apiBaseUrl + "demo/app-login/").build()).execute()
        // The body is still readable in full after passing through the interceptor.
        assertTrue(page.body!!.string().startsWith("<!DOCTYPE html>"))
    }
}
