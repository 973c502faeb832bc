/*
 * Dispatches on classId to one of four bodies: 0 a site's config section, 1 a selection handle
 * icon, 2 a text field selection handle, and any other id the mode section. The two handle
 * constructors fix ids 1 and 2, while the general constructor takes the id from its caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brimevo.ui.shell

import androidx.compose.foundation.text.selection.SelectionHandleIcon
import androidx.compose.foundation.text.selection.TextFieldSelectionHandle
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.ResolvedTextDirection
import com.brimevo.core.shell.MultiWebSiteShellConfig

/** A sites-editor section (a site's row or the mode chips) or a text selection handle, by [classId]. */
internal class SectionOrHandleContent private constructor(private val classId: Int, private val item: Any, private val flag: Boolean, private val value: Any, private val changedFlags: Int) : Function2<Composer, Int, Any> {
    constructor(modifier: Modifier, function: Function0<*>, flag: Boolean, changedFlags: Int) : this(1, modifier, flag, function, changedFlags)

    override fun invoke(composer: Composer, changed: Int): Any {
        return when (classId) {
            0 -> configSection(item as MultiWebSiteShellConfig, flag, value as () -> Unit, changedFlags, composer, changed)
            // The handle branches pass the captured flags with bit 1 set through
            // updateChangedFlags instead of the caller's changed value.
            1 -> SelectionHandleIcon(item as Modifier, value as () -> Boolean, flag, composer, updateChangedFlags(changedFlags or 1))
            2 -> TextFieldSelectionHandle(flag, item as ResolvedTextDirection, value as TextFieldSelectionManager, composer, updateChangedFlags(changedFlags or 1))
            else -> modeSection(item as List<Any>, flag, value as (String) -> Unit, changedFlags, composer, changed)
        }
    }

    /**
     * Used for the section bodies: id 0 gives configSection and any id outside 0 to 2 gives
     * modeSection.
     */
    constructor(item: Any, flag: Boolean, function: Function<*>, changedFlags: Int, classId: Int) : this(classId, item, flag, function, changedFlags)

    constructor(flag: Boolean, direction: ResolvedTextDirection, manager: TextFieldSelectionManager, changedFlags: Int) : this(2, direction, flag, manager, changedFlags)
}
