package com.brimevo.ui.shell

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

/** A feed list item, by [classId]: a site's entries or its label. */
internal class FeedItemContent(private val captured: Any, private val classId: Int) : Function3<LazyItemScope, Composer, Int, Any> {
    override fun invoke(lazyItemScope: LazyItemScope, composer: Composer, changed: Int): Any {
        // captured is untyped. classId 0 expects a List and any other value a String, and a
        // mismatch throws only at invoke.
        return when (classId) {
            0 -> feedEntries(captured as List<Any>, lazyItemScope, composer, changed)
            else -> feedLabel(captured as String, lazyItemScope, composer, changed)
        }
    }
}
