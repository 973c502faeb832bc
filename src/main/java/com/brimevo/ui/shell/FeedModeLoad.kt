package com.brimevo.ui.shell

import androidx.compose.runtime.MutableState
import com.brimevo.core.shell.MultiWebSiteShellConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Rebuilds the feed for [sites] on the IO dispatcher, flagging [isLoading] while it runs. */
internal suspend fun loadFeedMode(
    isLoading: MutableState<Boolean>,
    sites: List<MultiWebSiteShellConfig>,
    feedItems: MutableState<List<*>>,
) {
    isLoading.value = true
    // If building throws, isLoading stays true and feedItems keeps its previous list.
    feedItems.value = withContext(Dispatchers.IO) { feedModeBuildItems(sites) }
    isLoading.value = false
}
