/*
 * Bundles the arguments of three composable page functions into one object that can serve as an
 * untyped (padding, composer, changed) content lambda. invoke casts those arguments back and calls
 * sitePage, cardSitePage or selectedSitePage depending on classId. The first secondary constructor
 * always yields id 2 and stores the state as subject. The second takes its id from the caller,
 * together with a site. All fields are read-only, so each call replays the same arguments.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig

/**
 * Shared holder for three scaffold content lambdas of the multi-site shell; [classId] selects
 * which body runs. Ids 0 and 1 carry a site as [subject], id 2 carries a state holder.
 */
class SitePageContent private constructor(
    private val classId: Int,
    private val subject: Any?,
    private val shellConfig: ShellConfig?,
    private val webViewConfig: WebViewConfig?,
    private val callbacks: WebViewCallbacks?,
    private val manager: WebViewManager?,
    private val handler: ((Any?) -> Unit)?,
    private val dynamicTheme: Boolean,
    private val lightStatusBar: Boolean,
    private val action: (() -> Unit)?,
    private val extraHandler: ((Any?) -> Unit)?,
) : (Any?, Any?, Any?) -> Any? {

    /**
     * The parameter order differs from the primary constructor's; the delegation maps them back,
     * for example moving handler ahead of dynamicTheme.
     */
    constructor(
        config: ShellConfig?,
        webViewConfig: WebViewConfig?,
        callbacks: WebViewCallbacks?,
        manager: WebViewManager?,
        dynamicTheme: Boolean,
        lightStatusBar: Boolean,
        action: (() -> Unit)?,
        handler: ((Any?) -> Unit)?,
        extraHandler: ((Any?) -> Unit)?,
        state: MutableState<*>?,
    ) : this(2, state, config, webViewConfig, callbacks, manager, handler, dynamicTheme, lightStatusBar, action, extraHandler)

    /**
     * classId must be 0 or 1 here. Any other value reaches the else branch, whose MutableState
     * cast would throw for a non-null site.
     */
    constructor(
        config: MultiWebSiteShellConfig?,
        shellConfig: ShellConfig?,
        webViewConfig: WebViewConfig?,
        callbacks: WebViewCallbacks?,
        manager: WebViewManager?,
        handler: ((Any?) -> Unit)?,
        dynamicTheme: Boolean,
        lightStatusBar: Boolean,
        action: (() -> Unit)?,
        extraHandler: ((Any?) -> Unit)?,
        classId: Int,
    ) : this(classId, config, shellConfig, webViewConfig, callbacks, manager, handler, dynamicTheme, lightStatusBar, action, extraHandler)

    /**
     * changed must be a non-null Int, since it is cast without a check; padding and composer may
     * be null.
     */
    override fun invoke(padding: Any?, composer: Any?, changed: Any?): Any? {
        return when (this.classId) {
            // Ids 0 and 1 pass identical arguments; only the page function differs. Every other id
            // falls through to selectedSitePage.
            0 -> sitePage(this.subject as MultiWebSiteShellConfig?, this.shellConfig, this.webViewConfig, this.callbacks, this.manager, this.handler, this.dynamicTheme, this.lightStatusBar, this.action, this.extraHandler, padding as PaddingValues?, composer as Composer?, changed as Int)
            1 -> cardSitePage(this.subject as MultiWebSiteShellConfig?, this.shellConfig, this.webViewConfig, this.callbacks, this.manager, this.handler, this.dynamicTheme, this.lightStatusBar, this.action, this.extraHandler, padding as PaddingValues?, composer as Composer?, changed as Int)
            else -> selectedSitePage(this.shellConfig, this.webViewConfig, this.callbacks, this.manager, this.dynamicTheme, this.lightStatusBar, this.action, this.handler, this.extraHandler, this.subject as MutableState<*>?, padding as PaddingValues?, composer as Composer?, changed as Int)
        }
    }
}
