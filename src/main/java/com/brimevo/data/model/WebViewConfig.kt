package com.brimevo.data.model

/** Settings of the web views: the user agent they send. */
data class WebViewConfig(val userAgent: String)
