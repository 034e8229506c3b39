package com.lanrirex.idma

import com.lanrirex.idma.app.App
import stubserver.StubServer
import java.net.URI

/** The stand-in server on the port of App.apiBaseUrl, started once for all tests. */
object TestServer {
    val server: StubServer by lazy { StubServer().apply { start(URI(App.apiBaseUrl).port) } }
}
