package com.lanrirex.idma

import com.lanrirex.idma.app.App
import stubserver.StubServer
import java.net.URI

/** The stand-in server on the port of App.apiBaseUrl, started once for all tests. */
object TestServer {
    val server: StubServer by lazy { StubServer().apply { start(URI(App.apiBaseUrl).port) } }
}

/**
 * Runs the main looper for a while, so that a DataStore edit started from a screen (its transform
 * resumes on Dispatchers.Main) ends within the test: one left waiting would block the shared
 * DataStore for every later test.
 */
fun settleMain() = repeat(20) {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
    Thread.sleep(25)
}
