/*
 * Stand-in for a web view: Compose for desktop has none. It fetches a page over HTTP off the UI
 * thread with the configured user agent and shows the page's title and text; it renders no HTML.
 */
package webview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class WebView(private val userAgent: String) {
    /** The URL of the page shown, set once it has loaded. */
    var url by mutableStateOf<String?>(null)
        private set
    var title by mutableStateOf("")
        private set
    private var text by mutableStateOf("")

    suspend fun load(url: String) {
        val html = withContext(Dispatchers.IO) {
            try {
                val request = HttpRequest.newBuilder(URI(url)).timeout(Duration.ofSeconds(10)).header("User-Agent", userAgent).build()
                client.send(request, HttpResponse.BodyHandlers.ofString()).body()
            } catch (e: Exception) {
                "<title>Page not loaded</title>$url: $e"
            }
        }
        title = Regex("(?is)<title>(.*?)</title>").find(html)?.groupValues?.get(1)?.trim() ?: url
        text = html.replace(Regex("(?is)<(title|script|style)\\b.*?</\\1>"), " ").replace(Regex("<[^>]*>"), " ")
            .replace(Regex("\\s+"), " ").trim()
        this.url = url
    }

    @Composable
    fun Content(modifier: Modifier) {
        Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge)
            Text(text)
        }
    }

    private companion object {
        val client: HttpClient = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()
    }
}
