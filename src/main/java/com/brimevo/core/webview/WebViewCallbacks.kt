package com.brimevo.core.webview

/** Page events of the web views. */
interface WebViewCallbacks {
    fun onPageStarted(url: String)

    fun onPageFinished(url: String, title: String)
}
