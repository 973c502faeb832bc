/*
 * Click handler for a drawer entry, created once per site by DrawerModeItemContent.
 */
package com.brimevo.ui.shell

import androidx.compose.runtime.MutableState
import com.brimevo.core.shell.MultiWebSiteShellConfig

/** Selects [site] and closes the drawer. */
internal class DrawerModeSiteClick(
    private val site: MultiWebSiteShellConfig,
    private val selectedSite: MutableState<MultiWebSiteShellConfig?>,
    private val drawerVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Storing the site itself lets the id comparison in DrawerModeItemContent mark this entry
        // selected.
        this.selectedSite.value = this.site
        this.drawerVisible.value = false
    }
}
