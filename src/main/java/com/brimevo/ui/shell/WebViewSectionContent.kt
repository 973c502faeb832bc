/*
 * Packs the scaffold's arguments into one function object that Compose calls with a Composer and
 * changed flags. Id 0 renders webViewSection, and any other id renders webViewSectionCompact, both
 * with the same eleven captured values.
 */
package com.brimevo.ui.shell

import androidx.compose.runtime.Composer
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig

/** The shell's scaffold, by [classId]: wide or compact. */
internal class WebViewSectionContent(private val config: ShellConfig, private val webViewConfig: WebViewConfig, private val callbacks: WebViewCallbacks, private val manager: WebViewManager, private val onChange: (ShellConfig) -> Unit, private val dynamicTheme: Boolean, private val lightStatusBar: Boolean, private val onReset: () -> Unit, private val onSelect: (String) -> Unit, private val changedFlags: Int, private val defaultFlags: Int, private val classId: Int) : Function2<Composer, Int, Any> {
    /**
     * Only changed comes from the current call; changedFlags and defaultFlags are fixed at
     * construction.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        return when (classId) {
            0 -> webViewSection(config, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, defaultFlags, composer, changed)
            else -> webViewSectionCompact(config, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, defaultFlags, composer, changed)
        }
    }
}
