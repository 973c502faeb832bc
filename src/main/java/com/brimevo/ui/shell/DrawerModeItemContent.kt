/*
 * Draws one drawer entry per lazy-list index. `content` takes the site at that index and compares
 * ids with the shared selectedSite state. It then hands DrawerSiteItem a click handler that writes
 * selectedSite and drawerVisible. When nothing is selected, the null id matches only a site whose
 * id is null.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.brimevo.core.shell.MultiWebSiteShellConfig

/** One drawer entry; it is marked selected when its id matches the currently selected site. */
class DrawerModeItemContent(
    private val items: List<MultiWebSiteShellConfig>,
    private val selectedSite: MutableState<MultiWebSiteShellConfig?>,
    private val drawerVisible: MutableState<Boolean>,
) {
    /**
     * Reading selectedSite.value here ties each entry to the selection state. remember(site) keeps
     * one handler per site across recompositions.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val site = this@DrawerModeItemContent.items[index]
        val isSelected = selectedSite.value?.id == site.id
        val onClick = remember(site) { DrawerModeSiteClick(site, selectedSite, drawerVisible) }
        DrawerSiteItem(site, isSelected, onClick)
    }
}
