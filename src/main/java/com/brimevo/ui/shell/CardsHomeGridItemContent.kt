/*
 * Renders one row of the card grid for a lazy-list index. `content` reads the pre-grouped row at
 * that index from `items` and lays its sites out in a Row with 12dp gaps. It picks each card's
 * colour pair from `cardColors` using the site's place in the flat `sites` list, and sends clicks
 * back with that site. `sites` is used only for colour lookup.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brimevo.core.shell.MultiWebSiteShellConfig

/**
 * One row of the card grid. Card colours cycle through [cardColors] by the site's position in
 * [sites]; a row holding a single card is padded with an equally weighted spacer.
 */
class CardsHomeGridItemContent(
    private val items: List<List<MultiWebSiteShellConfig>>,
    private val sites: List<MultiWebSiteShellConfig>,
    private val cardColors: List<Pair<Color, Color>>,
    private val showIcons: Boolean,
    private val onSiteClicked: (MultiWebSiteShellConfig) -> Unit,
) {
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val rowItems = this@CardsHomeGridItemContent.items[index]
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            for (site in rowItems) {
                // Each row site must be in `sites`, and `cardColors` must be non-empty: a -1 from
                // indexOf, or a zero divisor, makes this throw. Example: with 3 palettes, the site
                // at index 4 gets 4 % 3 = 1. Duplicate sites share the colour of their first
                // match.
                val paletteIndex = sites.indexOf(site) % cardColors.size
                val palette = cardColors[paletteIndex]
                // weight(1f) gives each card an equal share of the row width left after spacing.
                // Each card's click lambda captures its own site.
                SiteCard(site, palette.first, palette.second, showIcons, { onSiteClicked(site) }, Modifier.weight(1f))
            }
            // Without the spacer, a lone card would stretch across the whole row instead of taking
            // one weighted share.
            if (rowItems.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
