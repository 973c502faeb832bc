/*
 * Wraps the sites editor's arguments in one function object that Compose calls with a Composer and
 * a changed-flags integer, then dispatches on classId to one of four bodies. Every branch gets the
 * same fourteen captured values plus the composer and changed, so a new argument must go into the
 * constructor and into all four calls.
 */
package com.brimevo.ui.shell

import androidx.compose.runtime.Composer
import com.brimevo.core.shell.MultiWebShellConfig
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig

/** One part of the sites editor, by [classId]: the list, the editor, the details or the footer. */
internal class EditSitesPart(private val shellConfig: ShellConfig, private val multiWebConfig: MultiWebShellConfig, private val sites: List<Any>, private val webViewConfig: WebViewConfig, private val callbacks: WebViewCallbacks, private val manager: WebViewManager, private val onChange: (MultiWebSiteShellConfig) -> Unit, private val dynamicTheme: Boolean, private val lightStatusBar: Boolean, private val onReset: () -> Unit, private val onSelect: (String) -> Unit, private val changedFlags: Int, private val changedFlagsExtra: Int, private val defaultFlags: Int, private val classId: Int) : Function2<Composer, Int, Any> {
    /**
     * Only changed comes from the current call; changedFlags, changedFlagsExtra and defaultFlags
     * are fixed when the object is built and forwarded as they are.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        return when (classId) {
            0 -> multiWebSiteList(shellConfig, multiWebConfig, sites, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, changedFlagsExtra, defaultFlags, composer, changed)
            1 -> multiWebSiteEditor(shellConfig, multiWebConfig, sites, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, changedFlagsExtra, defaultFlags, composer, changed)
            // Any classId other than 0, 1 or 2 lands here, so an out-of-range id renders the
            // footer.
            2 -> multiWebSiteDetails(shellConfig, multiWebConfig, sites, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, changedFlagsExtra, defaultFlags, composer, changed)
            else -> multiWebSiteFooter(shellConfig, multiWebConfig, sites, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, changedFlags, changedFlagsExtra, defaultFlags, composer, changed)
        }
    }
}
