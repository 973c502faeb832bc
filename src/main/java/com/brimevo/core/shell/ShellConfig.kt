package com.brimevo.core.shell

/** One site of the shell: [url] is its page, [feedUrl] its RSS or Atom feed (empty for none). */
data class MultiWebSiteShellConfig(val id: String, val name: String, val url: String, val feedUrl: String = "")

/** The sites and how the shell switches between them: tabs, drawer, dropdown, cards or feed. */
data class MultiWebShellConfig(val sites: List<MultiWebSiteShellConfig>, val mode: String = "tabs", val showIcons: Boolean = true)

/** The whole shell. [dynamicTheme] and [lightStatusBar] steer Android's system bars; a desktop window has none. */
data class ShellConfig(val appName: String, val multiWebConfig: MultiWebShellConfig, val dynamicTheme: Boolean = false, val lightStatusBar: Boolean = true)
