@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brimevo.ui.shell

import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.foundation.text.selection.HandleWidth
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.ResolvedTextDirection

/**
 * Runs [content] in [composer]: the JVM form of a composable call, which the compiled-form
 * wrappers make. A compiled composable lambda is exactly a (Composer, Int) function.
 */
@Suppress("UNCHECKED_CAST")
internal fun composeIn(composer: Composer?, changed: Int, content: @Composable () -> Unit) {
    (content as (Composer, Int) -> Unit)(composer!!, changed)
}

/** The library's selection handle icon, its radius half the handle's width. */
internal fun SelectionHandleIcon(modifier: Modifier, iconVisible: () -> Boolean, isLeft: Boolean, composer: Composer, changed: Int) =
    composeIn(composer, changed) {
        val radius = with(LocalDensity.current) { HandleWidth.toPx() / 2 }
        androidx.compose.foundation.text.selection.SelectionHandleIcon(modifier, iconVisible, radius, isLeft)
    }

internal fun TextFieldSelectionHandle(isStartHandle: Boolean, direction: ResolvedTextDirection, manager: TextFieldSelectionManager, composer: Composer, changed: Int) =
    composeIn(composer, changed) { androidx.compose.foundation.text.selection.TextFieldSelectionHandle(isStartHandle, direction, manager) }

internal fun BasicTextContextMenuProvider.ContextMenu(anchorLayoutCoordinates: () -> LayoutCoordinates, composer: Composer, changed: Int) =
    composeIn(composer, changed) { ContextMenu(anchorLayoutCoordinates) }
