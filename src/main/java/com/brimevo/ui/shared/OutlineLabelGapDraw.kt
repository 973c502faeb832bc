package com.brimevo.ui.shared

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * Draw lambda of an outlined container: draws the content with the label's gap cut out of its
 * top edge: the label's width and 4dp on each side, placed at [alignment] between [padding]'s
 * sides in the layout direction.
 */
class OutlineLabelGapDraw(
    private val labelSize: () -> Any?,
    private val padding: PaddingValues,
    private val alignment: Alignment.Horizontal,
) : (ContentDrawScope) -> Unit {
    override fun invoke(scope: ContentDrawScope) = with(scope) {
        val label = labelSize() as Size? ?: Size.Zero
        if (label.width <= 0f) {
            drawContent()
            return
        }
        val start = padding.calculateLeftPadding(layoutDirection).toPx()
        val end = padding.calculateRightPadding(layoutDirection).toPx()
        val gap = 4.dp.toPx()
        val left = start + alignment.align(label.width.roundToInt(), (size.width - start - end).roundToInt(), layoutDirection)
        clipRect(left - gap, -label.height / 2, left + label.width + gap, label.height / 2, ClipOp.Difference) {
            this@with.drawContent()
        }
    }
}
