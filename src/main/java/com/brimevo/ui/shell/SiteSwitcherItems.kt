/*
 * Dispatches on classId to the switcher's three item renderers. Ids 0 and 1 need a LazyListState
 * holder and an integer state; any other id needs a MutableState holder.
 */
package com.brimevo.ui.shell

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** The site switcher's entries, by [classId]: tabs, compact tabs or dropdown items. */
internal class SiteSwitcherItems(private val sites: List<Any>, private val stateHolder: Any, private val state: MutableState<Any?>, private val classId: Int) : Function2<Composer, Int, Any> {
    /**
     * Only sites is passed uncast; the holder and state casts depend on classId.
     */
    override fun invoke(composer: Composer, changed: Int): Any {
        return when (classId) {
            0 -> siteTabItems(sites, stateHolder as LazyListState, state as MutableIntState, composer, changed)
            1 -> siteTabItemsCompact(sites, stateHolder as LazyListState, state as MutableIntState, composer, changed)
            else -> dropdownItems(sites, stateHolder as MutableState<*>, state, composer, changed)
        }
    }
}
