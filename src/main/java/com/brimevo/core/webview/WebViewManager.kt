package com.brimevo.core.webview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.data.model.WebViewConfig
import webview.WebView

/** Holds one web view per site id, so that switching sites keeps each page. */
class WebViewManager {
    private val views = mutableMapOf<String, WebView>()

    /** Shows [site]'s page, loading it when the view is new or the site's URL has changed. */
    @Composable
    fun Show(site: MultiWebSiteShellConfig, config: WebViewConfig, callbacks: WebViewCallbacks, modifier: Modifier = Modifier) {
        val view = views.getOrPut(site.id) { WebView(config.userAgent) }
        LaunchedEffect(view, site.url) {
            if (view.url != site.url) {
                callbacks.onPageStarted(site.url)
                view.load(site.url)
            }
            callbacks.onPageFinished(site.url, view.title)
        }
        view.Content(modifier)
    }
}
