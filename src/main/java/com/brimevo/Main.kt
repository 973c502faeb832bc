/*
 * Reads a Properties settings file, turns it into a ShellConfig and opens a desktop window that
 * shows the multi-site shell. The stream comes from the first argument when one is given, and from
 * the bundled shell.properties otherwise. Inside the application, the current config, the page
 * title, the callbacks object and one WebViewManager are remembered. The page callbacks write
 * pageTitle, which feeds the window title. The shell's onChange replaces config, so the window
 * recomposes with the new settings.
 */
package com.brimevo

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.brimevo.core.shell.MultiWebShellConfig
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig
import com.brimevo.ui.shell.MultiWebShellMode
import java.io.File
import java.util.Properties

/** The shell's settings: sites lists the site ids, and each id has site.ID.name, .url and .feed. */
internal fun shellConfigOf(properties: Properties): ShellConfig {
    // Ids come from a comma list with blanks dropped, so "a, ,b" gives sites a and b. A missing
    // name falls back to the id, and a missing url or feed falls back to an empty string.
    val sites = properties.getProperty("sites", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { id ->
        MultiWebSiteShellConfig(id, properties.getProperty("site.$id.name", id), properties.getProperty("site.$id.url", ""), properties.getProperty("site.$id.feed", ""))
    }
    // toBoolean is true only for "true" in any case, so any other show.icons value turns icons
    // off. A missing key keeps them on.
    val multiWebConfig = MultiWebShellConfig(sites, properties.getProperty("mode", "tabs"), properties.getProperty("show.icons", "true").toBoolean())
    // dynamic.theme has no default, and a null toBoolean gives false.
    return ShellConfig(properties.getProperty("app.name", "Sites"), multiWebConfig, properties.getProperty("dynamic.theme").toBoolean(), properties.getProperty("light.status.bar", "true").toBoolean())
}

/** Opens the shell with shell.properties, or the settings file given as the first argument. */
fun main(args: Array<String>) {
    val properties = Properties()
    (args.firstOrNull()?.let { File(it).inputStream() } ?: ShellConfig::class.java.getResourceAsStream("/shell.properties")).use { properties.load(it) }
    val start = shellConfigOf(properties)
    val webViewConfig = WebViewConfig(properties.getProperty("user.agent", "MultiSiteShell/${BuildConfig.VERSION_NAME}"))
    application {
        // start is only the first value. Later shell changes replace this state and are never
        // written back to the file.
        var config by remember { mutableStateOf(start) }
        var pageTitle by remember { mutableStateOf("") }
        val callbacks = remember {
            object : WebViewCallbacks {
                override fun onPageStarted(url: String) {
                    // Shows the URL while loading, before a title is known.
                    pageTitle = url
                }

                override fun onPageFinished(url: String, title: String) {
                    pageTitle = title
                }
            }
        }
        // One manager lives for the whole window, so its per-site views survive recomposition and
        // mode changes.
        val manager = remember { WebViewManager() }
        // Before any page event the title is just the app name, for example "Sites". After a load
        // it becomes "Sites - " plus the page title.
        val title = if (pageTitle.isEmpty()) config.appName else "${config.appName} - $pageTitle"
        Window(::exitApplication, rememberWindowState(width = 1000.dp, height = 720.dp), title = title) {
            MaterialTheme { MultiWebShellMode(config, webViewConfig, callbacks, manager) { config = it } }
        }
    }
}
