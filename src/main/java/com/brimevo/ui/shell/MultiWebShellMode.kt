/*
 * Builds the shell's Compose UI: a top bar with a site switcher for each mode, the chosen site's
 * page, a sites editor, and a feed reader built from RSS or Atom feeds. MultiWebShellMode chooses
 * a wide or compact section by window width and passes the same config, callbacks and manager
 * down. ShellSection holds the per-screen state (editing flag, tab index, selected site, opened
 * card, feed entry, read ids) and routes on multiWebConfig.mode. Many functions here take a
 * Composer and changed flags and run a composable body through composeIn, so wrapper classes such
 * as EditSitesPart and FeedItemContent can call them. Edits, mode choices and reset all leave
 * through onChange, and nothing here writes config directly.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brimevo.core.shell.MultiWebShellConfig
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.core.webview.WebViewCallbacks
import com.brimevo.core.webview.WebViewManager
import com.brimevo.data.model.WebViewConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/** The shell's modes, as [com.brimevo.core.shell.MultiWebShellConfig.mode] names them. */
internal val SHELL_MODES = listOf("tabs", "drawer", "dropdown", "cards", "feed")

/**
 * The multi-site shell: a wide window gets [webViewSection], a narrow one [webViewSectionCompact].
 * Every change goes through [onChange]; reset returns to the config first given.
 */
@Composable
fun MultiWebShellMode(config: ShellConfig, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (ShellConfig) -> Unit) {
    // remember keeps the first config across recompositions, even after onChange has replaced it.
    // The reset lambda below sends this value back.
    val initial = remember { config }
    // Copies only the mode, from the config of this composition. Sites and flags stay as they are.
    val onSelect: (String) -> Unit = { mode -> onChange(config.copy(multiWebConfig = config.multiWebConfig.copy(mode = mode))) }
    BoxWithConstraints {
        // A maxWidth of 600dp or more gives classId 0, and anything narrower gives 1. The value is
        // computed again when the constraints change, for example on a window resize.
        val classId = if (maxWidth >= 600.dp) 0 else 1
        // dynamicTheme and lightStatusBar are read from config here. The reset lambda wraps
        // onChange(initial).
        WebViewSectionContent(config, webViewConfig, callbacks, manager, onChange, config.dynamicTheme, config.lightStatusBar, { onChange(initial) }, onSelect, 0, 0, classId)
            .invoke(currentComposer, 0)
    }
}

/**
 * Wide form: ShellSection with wide = true, which gives the tab strip classId 0.
 */
internal fun webViewSection(config: ShellConfig, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (ShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) { ShellSection(config, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, wide = true) }

/**
 * Narrow form: ShellSection with wide = false, which gives the tab strip classId 1.
 */
internal fun webViewSectionCompact(config: ShellConfig, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (ShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) { ShellSection(config, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, wide = false) }

/** Scaffold with the app name, the mode's site switcher, the "Edit sites" toggle and the content. */
@Suppress("UNCHECKED_CAST")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ShellSection(config: ShellConfig, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (ShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, wide: Boolean) {
    val multi = config.multiWebConfig
    val sites = multi.sites
    // While editing, the tab strip is hidden and EditSites replaces the page. The flag is local to
    // this composition.
    var editing by remember { mutableStateOf(false) }
    // An index into sites, not an id. If the list shrinks below it, getOrNull in the else branch
    // yields null and a page with no site.
    val tab = remember { mutableIntStateOf(0) }
    val tabStrip = rememberLazyListState()
    // Holds a site object taken at first composition, or null when there are no sites. Readers
    // match it to the current list by id, so later edits to that site still show.
    val selected = remember { mutableStateOf<Any?>(sites.firstOrNull()) }
    val drawerVisible = remember { mutableStateOf(false) }
    val menuExpanded = remember { mutableStateOf(false) }
    // The card whose page is open in cards mode. Null shows the grid.
    val opened = remember { mutableStateOf<MultiWebSiteShellConfig?>(null) }
    // (label, pages) pairs that the feed list shows. feedEntry holds the page opened from the
    // list, and read holds the links of opened entries.
    val feedItems = remember { mutableStateOf<List<*>>(emptyList<Any>()) }
    val feedLoading = remember { mutableStateOf(false) }
    val feedEntry = remember { mutableStateOf<Any?>(null) }
    val read = remember { mutableStateOf(emptySet<String>()) }
    // The feed list launches its read-mark updates in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // The scaffold's padding is passed only when the result is invoked, as every call below does.
    fun page(site: MultiWebSiteShellConfig?, action: (() -> Unit)?, classId: Int) =
        SitePageContent(site, config, webViewConfig, callbacks, manager, null, dynamicTheme, lightStatusBar, action, null, classId)
    // Drawer and dropdown modes share this page, and both show the site held in selected.
    val selectedPage = SitePageContent(config, webViewConfig, callbacks, manager, dynamicTheme, lightStatusBar, null, null, null, selected)
    Scaffold(topBar = {
        Column {
            TopAppBar(
                title = { Text(config.appName) },
                navigationIcon = { if (multi.mode == "drawer") TextButton({ drawerVisible.value = !drawerVisible.value }) { Text("Menu") } },
                actions = {
                    if (multi.mode == "dropdown") Box {
                        // Looked up by id in the current sites so the button shows an edited name.
                        // When nothing matches, the button reads "Sites".
                        val current = sites.find { it.id == (selected.value as MultiWebSiteShellConfig?)?.id }
                        TextButton({ menuExpanded.value = true }) { Text(current?.name ?: "Sites") }
                        DropdownMenu(menuExpanded.value, { menuExpanded.value = false }) {
                            SiteSwitcherItems(sites, menuExpanded, selected, 2).invoke(currentComposer, 0)
                        }
                    }
                    TextButton({ editing = !editing }) { Text(if (editing) "Done" else "Edit sites") }
                },
            )
            // The strip appears only in tabs mode and disappears while editing.
            if (multi.mode == "tabs" && !editing) {
                // The unchecked cast changes only the static type. The object passed is still the
                // MutableIntState created above.
                SiteSwitcherItems(sites, tabStrip, tab as MutableState<Any?>, if (wide) 0 else 1).invoke(currentComposer, 0)
            }
        }
    }) { padding ->
        if (editing) {
            // The editor gets the scaffold padding and the same onChange, so its edits replace
            // config at the top.
            EditSites(config, webViewConfig, callbacks, manager, onChange, dynamicTheme, lightStatusBar, onReset, onSelect, padding)
        } else when (multi.mode) {
            "drawer" -> Box {
                // The page is drawn first, so the drawer sheet, when visible, lies over it inside
                // the Box.
                selectedPage.invoke(padding, currentComposer, 0)
                if (drawerVisible.value) ModalDrawerSheet(Modifier.padding(padding)) {
                    LazyColumn {
                        // The key lambda maps a site to its id, so rows follow their sites when
                        // the list is reordered. The content type comes from
                        // DrawerModeItemsDefaultContentType, which is null for every item.
                        items(
                            sites.size,
                            DrawerModeItemsKey({ (it as MultiWebSiteShellConfig).id }, sites) as (Int) -> Any,
                            DrawerModeItemsContentType(DrawerModeItemsDefaultContentType, sites),
                            DrawerModeItemContent(sites, selected as MutableState<MultiWebSiteShellConfig?>, drawerVisible).content,
                        )
                    }
                }
            }
            "dropdown" -> selectedPage.invoke(padding, currentComposer, 0)
            "cards" -> if (opened.value != null) {
                // Back sets opened to null, and the grid shows again.
                page(opened.value, { opened.value = null }, 1).invoke(padding, currentComposer, 0)
            } else {
                val colors = MaterialTheme.colorScheme
                // Three container and content colour pairs from the theme, handed to the grid
                // items.
                val palettes = listOf(
                    colors.primaryContainer to colors.onPrimaryContainer,
                    colors.secondaryContainer to colors.onSecondaryContainer,
                    colors.tertiaryContainer to colors.onTertiaryContainer,
                )
                // Two cards per row: 5 sites give rows of 2, 2 and 1.
                val rows = sites.chunked(2)
                LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Each row is keyed by its first site's id. chunked never yields an empty row,
                    // so [0] exists.
                    items(
                        rows.size,
                        CardsHomeGridItemsKey({ (it as List<MultiWebSiteShellConfig>)[0].id }, rows) as (Int) -> Any,
                        CardsHomeGridItemsContentType(CardsHomeGridItemsDefaultContentType, rows),
                        CardsHomeGridItemContent(rows, sites, palettes, multi.showIcons) { opened.value = it }.content,
                    )
                }
            }
            "feed" -> {
                // Keyed on sites, so the effect restarts only when the site list changes, not on
                // every recomposition.
                LaunchedEffect(sites) { loadFeedMode(feedLoading, sites, feedItems) }
                // An open entry wins over both the spinner and the list. Its Back button clears
                // feedEntry.
                if (feedEntry.value != null) {
                    page(feedEntry.value as MultiWebSiteShellConfig, { feedEntry.value = null }, 0).invoke(padding, currentComposer, 0)
                } else if (feedLoading.value) {
                    // The spinner box fills the screen without the scaffold padding.
                    Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                } else Box(Modifier.padding(padding)) {
                    // feedEntry becomes the list's state, so opening an entry sets it. read is
                    // cast only statically, and feedList reads it back as a set of ids.
                    FeedListOrBoxContent(scope, feedEntry, feedItems.value as List<Any>, read as MutableState<Any?>).invoke(currentComposer, 0)
                }
            }
            else -> page(sites.getOrNull(tab.intValue), null, 0).invoke(padding, currentComposer, 0)
        }
    }
}

/** A site's page in the scaffold's padding, with a "Back" button when [action] is given. */
@Composable
private fun SitePage(site: MultiWebSiteShellConfig?, webViewConfig: WebViewConfig?, callbacks: WebViewCallbacks?, manager: WebViewManager?, action: (() -> Unit)?, padding: PaddingValues?) {
    // A null padding means no padding.
    Column(Modifier.padding(padding ?: PaddingValues())) {
        if (action != null) TextButton(action) { Text("Back") }
        // Whenever a site is given, webViewConfig, callbacks and manager must be non-null. With no
        // site, only the optional Back button shows.
        if (site != null) manager!!.Show(site, webViewConfig!!, callbacks!!, Modifier.fillMaxSize())
    }
}

internal fun sitePage(site: MultiWebSiteShellConfig?, shellConfig: ShellConfig?, webViewConfig: WebViewConfig?, callbacks: WebViewCallbacks?, manager: WebViewManager?, handler: ((Any?) -> Unit)?, dynamicTheme: Boolean, lightStatusBar: Boolean, action: (() -> Unit)?, extraHandler: ((Any?) -> Unit)?, padding: PaddingValues?, composer: Composer?, changed: Int) =
    composeIn(composer, changed) { SitePage(site, webViewConfig, callbacks, manager, action, padding) }

/**
 * Same body as sitePage.
 */
internal fun cardSitePage(site: MultiWebSiteShellConfig?, shellConfig: ShellConfig?, webViewConfig: WebViewConfig?, callbacks: WebViewCallbacks?, manager: WebViewManager?, handler: ((Any?) -> Unit)?, dynamicTheme: Boolean, lightStatusBar: Boolean, action: (() -> Unit)?, extraHandler: ((Any?) -> Unit)?, padding: PaddingValues?, composer: Composer?, changed: Int) =
    composeIn(composer, changed) { SitePage(site, webViewConfig, callbacks, manager, action, padding) }

/** Shows the site that [state] holds, as the current config has it, or the first site. */
internal fun selectedSitePage(shellConfig: ShellConfig?, webViewConfig: WebViewConfig?, callbacks: WebViewCallbacks?, manager: WebViewManager?, dynamicTheme: Boolean, lightStatusBar: Boolean, action: (() -> Unit)?, handler: ((Any?) -> Unit)?, extraHandler: ((Any?) -> Unit)?, state: MutableState<*>?, padding: PaddingValues?, composer: Composer?, changed: Int) =
    composeIn(composer, changed) {
        val sites = shellConfig!!.multiWebConfig.sites
        // Matching by id against the current list shows the site's latest settings. A removed or
        // null selection falls back to the first site, or to none when the list is empty.
        val site = sites.find { it.id == (state?.value as MultiWebSiteShellConfig?)?.id } ?: sites.firstOrNull()
        SitePage(site, webViewConfig, callbacks, manager, action, padding)
    }

/** The tab strip; [label] gives a tab's text. */
@Composable
private fun SiteTabs(sites: List<Any>, listState: LazyListState, selected: MutableIntState, label: (MultiWebSiteShellConfig) -> String) {
    // listState comes from ShellSection, so the strip keeps its scroll position across
    // recompositions.
    LazyRow(state = listState, contentPadding = PaddingValues(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A chip is marked when its index equals selected. A click stores the index, not the site.
        itemsIndexed(sites) { index, site ->
            FilterChip(index == selected.intValue, { selected.intValue = index }, { Text(label(site as MultiWebSiteShellConfig)) })
        }
    }
}

/**
 * Tabs show full site names.
 */
internal fun siteTabItems(sites: List<Any>, listState: LazyListState, selected: MutableIntState, composer: Composer, changed: Int) =
    composeIn(composer, changed) { SiteTabs(sites, listState, selected) { it.name } }

/**
 * Tabs show only the first character of each name, so "News" shows "N". An empty name gives an
 * empty chip.
 */
internal fun siteTabItemsCompact(sites: List<Any>, listState: LazyListState, selected: MutableIntState, composer: Composer, changed: Int) =
    composeIn(composer, changed) { SiteTabs(sites, listState, selected) { it.name.take(1) } }

/** The dropdown menu's entries: choosing one selects its site and closes the menu. */
@Suppress("UNCHECKED_CAST")
internal fun dropdownItems(sites: List<Any>, expanded: MutableState<*>, selected: MutableState<Any?>, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        // A click stores the site object itself and closes the menu. Readers match that object by
        // id.
        for (site in sites as List<MultiWebSiteShellConfig>) {
            DropdownMenuItem({ Text(site.name) }, {
                selected.value = site
                (expanded as MutableState<Boolean>).value = false
            })
        }
    }

/**
 * The caller decides selection and the click action. This only lays out the item with 12dp of
 * padding on each side.
 */
@Composable
internal fun DrawerSiteItem(site: MultiWebSiteShellConfig, isSelected: Boolean, onClick: () -> Unit) =
    NavigationDrawerItem({ Text(site.name) }, isSelected, onClick, Modifier.padding(horizontal = 12.dp))

/** A card of the home grid; with [showIcons], the site's initial in a solid circle. */
@Composable
internal fun SiteCard(site: MultiWebSiteShellConfig, containerColor: Color, contentColor: Color, showIcons: Boolean, onClick: () -> Unit, modifier: Modifier) {
    // containerColor and contentColor come from one palette pair.
    Card(onClick, modifier, colors = CardDefaults.cardColors(containerColor, contentColor)) {
        Row(Modifier.padding(16.dp), Arrangement.spacedBy(12.dp), Alignment.CenterVertically) {
            // The icon swaps the pair: a circle in contentColor with the initial in
            // containerColor.
            if (showIcons) Box(Modifier.size(40.dp).background(contentColor, CircleShape), Alignment.Center) { Text(site.name.take(1), color = containerColor) }
            SiteConfigItemContent(site, 0).invoke(currentComposer, 0)
        }
    }
}

/**
 * The sites editor. A site handed to the parts' onChange becomes the selected one, so a click on
 * a row selects it unchanged; the parts get the selection as their sites.
 */
@Composable
internal fun EditSites(config: ShellConfig, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (ShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, padding: PaddingValues) {
    val multi = config.multiWebConfig
    // Starts at the first site's id, or null when there are no sites. It lives only while the
    // editor is shown.
    var selectedId by remember { mutableStateOf(multi.sites.firstOrNull()?.id) }
    // Replaces the site with the same id in place, keeping the order. An id not in the list leaves
    // sites as they are but still becomes the selection.
    val onSiteChange: (MultiWebSiteShellConfig) -> Unit = { site ->
        selectedId = site.id
        onChange(config.copy(multiWebConfig = multi.copy(sites = multi.sites.map { if (it.id == site.id) site else it })))
    }
    // Zero or one site. It is empty when no site has selectedId.
    val selection = listOfNotNull(multi.sites.find { it.id == selectedId })
    Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Parts 0 to 3 in this order: list, editor, details and footer, as EditSitesPart
        // dispatches them.
        for (classId in 0..3) {
            // The parts get onSiteChange rather than onChange, so every edit also selects the
            // edited site.
            EditSitesPart(config, multi, selection, webViewConfig, callbacks, manager, onSiteChange, dynamicTheme, lightStatusBar, onReset, onSelect, 0, 0, 0, classId)
                .invoke(currentComposer, 0)
        }
    }
}

internal fun multiWebSiteList(shellConfig: ShellConfig, multiWebConfig: MultiWebShellConfig, sites: List<Any>, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (MultiWebSiteShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, changedFlagsExtra: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        Column {
            // key(site.id) ties each row's composition to its site when the list changes.
            for (site in multiWebConfig.sites) key(site.id) {
                // A row is marked when it is in sites, which here is the one-element selection. A
                // click sends the site unchanged, which selects it.
                SectionOrHandleContent(site, site in sites, { onChange(site) }, 0, 0).invoke(currentComposer, 0)
            }
        }
    }

internal fun multiWebSiteEditor(shellConfig: ShellConfig, multiWebConfig: MultiWebShellConfig, sites: List<Any>, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (MultiWebSiteShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, changedFlagsExtra: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        // Only the first entry of sites is edited. With no selection this part shows nothing.
        val site = sites.firstOrNull() as MultiWebSiteShellConfig?
        if (site != null) Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SiteConfigItemContent(site, 1).invoke(currentComposer, 0)
            // Each keystroke sends a copy with the new name. The id is kept, so onSiteChange
            // replaces this same site.
            OutlinedTextField(site.name, { onChange(site.copy(name = it)) }, Modifier.fillMaxWidth(), label = { Text("Name") })
            // Each changed URL reaches WebViewManager.Show, which loads it whenever it differs
            // from the view's current URL.
            OutlinedTextField(site.url, { onChange(site.copy(url = it)) }, Modifier.fillMaxWidth(), label = { Text("URL") })
        }
    }

/** The selected site's feed and a live preview of its page. */
internal fun multiWebSiteDetails(shellConfig: ShellConfig, multiWebConfig: MultiWebShellConfig, sites: List<Any>, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (MultiWebSiteShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, changedFlagsExtra: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        val site = sites.firstOrNull() as MultiWebSiteShellConfig?
        if (site != null) Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // An empty feed URL reads "none".
            Text("Feed: ${site.feedUrl.ifEmpty { "none" }}")
            // Same manager and site id as the main page, so the preview and the page share one web
            // view.
            Card(Modifier.fillMaxWidth().height(240.dp)) { manager.Show(site, webViewConfig, callbacks, Modifier.fillMaxSize()) }
        }
    }

internal fun multiWebSiteFooter(shellConfig: ShellConfig, multiWebConfig: MultiWebShellConfig, sites: List<Any>, webViewConfig: WebViewConfig, callbacks: WebViewCallbacks, manager: WebViewManager, onChange: (MultiWebSiteShellConfig) -> Unit, dynamicTheme: Boolean, lightStatusBar: Boolean, onReset: () -> Unit, onSelect: (String) -> Unit, changedFlags: Int, changedFlagsExtra: Int, defaultFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Mode", style = MaterialTheme.typography.titleMedium)
            // Pairs each mode with whether it is current, for example ("drawer", true) when the
            // mode is drawer. An unknown mode marks none.
            val modes = SHELL_MODES.map { it to (it == multiWebConfig.mode) }
            // The flag passed is true only when there is at least one site.
            SectionOrHandleContent(modes, multiWebConfig.sites.isNotEmpty(), onSelect, 0, 3).invoke(currentComposer, 0)
            // onReset comes down unchanged from the shell's caller.
            OutlinedButton(onReset) { Text("Reset") }
        }
    }

/** One row of the sites list, marked when [selected]. */
internal fun configSection(site: MultiWebSiteShellConfig, selected: Boolean, onClick: () -> Unit, changedFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        val colors = MaterialTheme.colorScheme
        // A selected row uses secondaryContainer, and the others use the plain surface colour.
        Surface(onClick, Modifier.fillMaxWidth(), color = if (selected) colors.secondaryContainer else colors.surface) {
            Box(Modifier.padding(12.dp)) { SiteConfigItemContent(site, 0).invoke(currentComposer, 0) }
        }
    }

/** A chip for each (mode, current) pair in [modes], enabled when [enabled]; a click selects that mode. */
@Suppress("UNCHECKED_CAST")
internal fun modeSection(modes: List<Any>, enabled: Boolean, onSelect: (String) -> Unit, changedFlags: Int, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        Row(Modifier.horizontalScroll(rememberScrollState()), Arrangement.spacedBy(8.dp)) {
            // A click passes the mode name even for the current mode, which sends an unchanged
            // copy through onSelect.
            for ((mode, current) in modes as List<Pair<String, Boolean>>) FilterChip(current, { onSelect(mode) }, { Text(mode) }, enabled = enabled)
        }
    }

internal fun configItemSummary(site: MultiWebSiteShellConfig, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        Column {
            // Name above, URL below in a smaller style.
            Text(site.name, style = MaterialTheme.typography.titleMedium)
            Text(site.url, style = MaterialTheme.typography.bodySmall)
        }
    }

internal fun configItemHeading(site: MultiWebSiteShellConfig, composer: Composer, changed: Int) =
    composeIn(composer, changed) { Text("Site \"${site.id}\"", style = MaterialTheme.typography.titleMedium) }

/**
 * Each site's name with its feed's entries (RSS items or Atom entries), each entry a page whose
 * id and URL are its link. A site whose feed can't be fetched or read is left out.
 */
internal fun feedModeBuildItems(sites: List<MultiWebSiteShellConfig>): List<Pair<String, List<MultiWebSiteShellConfig>>> =
    sites.filter { it.feedUrl.isNotEmpty() }.mapNotNull { site ->
        try {
            // parse with a String treats it as a URI, so the feed is fetched here, on whatever
            // thread calls this function.
            val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(site.feedUrl)
            // RSS puts entries in item elements and Atom in entry elements. entry is tried only
            // when there is no item.
            val entries = document.getElementsByTagName("item").takeIf { it.length > 0 } ?: document.getElementsByTagName("entry")
            site.name to (0 until entries.length).map { index ->
                val entry = entries.item(index) as Element
                // Takes the first link element. Atom gives the URL in href and RSS gives it as
                // text, so an empty href falls back to the trimmed text.
                val link = entry.getElementsByTagName("link").item(0) as Element
                val url = link.getAttribute("href").ifEmpty { link.textContent.trim() }
                // The link serves as both id and URL, so read marks follow the link. The feed
                // field stays empty.
                MultiWebSiteShellConfig(url, entry.getElementsByTagName("title").item(0).textContent.trim(), url)
            }
        } catch (e: Exception) {
            // Any failure for a site, including a missing link or title in one entry, drops that
            // whole site. Other sites still load.
            null
        }
    }

/** A feed entry as the list shows it. */
internal class FeedModeRow(val page: MultiWebSiteShellConfig, val read: Boolean, val open: () -> Unit)

/** The feed list: opening an entry puts its page in [state], and [scope] marks it read. */
@Suppress("UNCHECKED_CAST")
internal fun feedList(scope: CoroutineScope, items: List<Any>, state: MutableState<Any?>, readState: MutableState<Set<String>>, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        /**
         * The read set is read once per composition. A new set in readState recomposes the list
         * with the new marks.
         */
        val read = readState.value
        LazyColumn(contentPadding = PaddingValues(16.dp)) {
            // Each site adds two lazy items: its label, then one item that holds all of its
            // entries in a single Column.
            for ((label, pages) in items as List<Pair<String, List<MultiWebSiteShellConfig>>>) {
                item(content = FeedItemContent(label, 1) as @Composable LazyItemScope.() -> Unit)
                val rows = pages.map { page ->
                    FeedModeRow(page, page.id in read) {
                        state.value = page
                        // += builds a new set, so the state sees a new value. Adding an id twice
                        // leaves the set the same.
                        scope.launch { readState.value += page.id }
                    }
                }
                item(content = FeedItemContent(rows, 0) as @Composable LazyItemScope.() -> Unit)
            }
        }
    }

@Suppress("UNCHECKED_CAST")
internal fun feedEntries(rows: List<Any>, scope: LazyItemScope, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        // fillParentMaxWidth needs the LazyItemScope of the item, hence with(scope).
        Column(with(scope) { Modifier.fillParentMaxWidth() }) {
            for (row in rows as List<FeedModeRow>) {
                // Each row shows the entry's title with "Read" or "New" under it.
                ListItem({ Text(row.page.name) }, Modifier.clickable(onClick = row.open), supportingContent = { Text(if (row.read) "Read" else "New") })
            }
        }
    }

internal fun feedLabel(label: String, scope: LazyItemScope, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        // 16dp of top padding separates each site's label from the entries above it.
        Text(label, with(scope) { Modifier.fillParentMaxWidth() }.padding(top = 16.dp), style = MaterialTheme.typography.titleLarge)
    }
