package com.brimevo.ui.shell

import androidx.compose.runtime.Composer
import com.brimevo.core.shell.MultiWebSiteShellConfig

/** A site's summary, or its editor heading, by [classId]. */
internal class SiteConfigItemContent(private val config: MultiWebSiteShellConfig, private val classId: Int) : Function2<Composer, Int, Any> {
    override fun invoke(composer: Composer, changed: Int): Any {
        // classId picks the body: 0 renders configItemSummary, and any other value falls through
        // to configItemHeading.
        return when (classId) {
            0 -> configItemSummary(config, composer, changed)
            else -> configItemHeading(config, composer, changed)
        }
    }
}
