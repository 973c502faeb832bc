/*
 * Test helpers: TestServer serves fixed bodies on a loopback port and logs user agents, pages
 * builds HTML bodies for named sites, and shell composes MultiWebShellMode over a state-held
 * ShellConfig. The change callback writes the new config back into that state, so edits made in
 * the UI recompose the shell.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.unit.Dp
import com.brimevo.core.shell.MultiWebShellConfig
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/** Serves [pages] (path to body) on a free local port and records the user agents it sees. */
class TestServer(pages: Map<String, String>) : AutoCloseable {
    /**
     * Server threads append to this list inside synchronized(userAgents).
     */
    val userAgents = mutableListOf<String>()
    /**
     * Port 0 binds a free ephemeral port; the backlog of 0 leaves it to the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.requestHeaders.getFirst("User-Agent")?.let { synchronized(userAgents) { userAgents += it } }
            val body = pages[exchange.requestURI.path]?.toByteArray() ?: ByteArray(0)
            // An unknown path yields an empty body, which gets status 404 with length 0; a path
            // mapped to "" is answered the same way.
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    /**
     * Read after start() from the bound address, so it carries the actual port.
     */
    val url = "http://127.0.0.1:${server.address.port}"

    /**
     * site("Alpha") gives id "alpha", name "Alpha", page $url/alpha.html and feed $url/alpha.xml.
     */
    fun site(name: String) = name.lowercase().let { MultiWebSiteShellConfig(it, name, "$url/$it.html", "$url/$it.xml") }

    /**
     * Stops at once without waiting for exchanges still running.
     */
    override fun close() = server.stop(0)
}

/** For each NAME, /name.html: a page titled "NAME home" whose text is "NAME body". */
fun pages(vararg names: String) = names.associate { "/${it.lowercase()}.html" to "<title>$it home</title><p>$it body</p>" }

/** Shows the shell over [sites] in [mode] with a test user agent; changes apply as in the program. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.shell(mode: String, sites: List<MultiWebSiteShellConfig>, width: Dp = Dp.Unspecified) {
    val start = ShellConfig("Test shell", MultiWebShellConfig(sites, mode))
    val callbacks = object : WebViewCallbacks {
        override fun onPageStarted(url: String) = Unit

        override fun onPageFinished(url: String, title: String) = Unit
    }
    val manager = WebViewManager()
    setContent {
        // Holding the config in state lets the callback's assignment trigger recomposition with
        // the edited config.
        var config by remember { mutableStateOf(start) }
        Box(Modifier.width(width)) { MaterialTheme { MultiWebShellMode(config, WebViewConfig("test-agent"), callbacks, manager) { config = it } } }
    }
}
