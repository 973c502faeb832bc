/*
 * Renders one of three bodies chosen by classId, which each public constructor fixes along with
 * how its arguments map onto first, second, state and last. Id 0 delegates to feedList. Id 1
 * builds a top-start box node, records its layout coordinates into state, then emits the content
 * and a context menu anchored on those coordinates. Id 2 builds a box tagged "Container" whose
 * drawing reads state's current value. The file-level suppression lets it call Compose members
 * that are otherwise not visible, such as maybeCachedBoxMeasurePolicy and materialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.brimevo.ui.shell

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.material3.TextFieldLabelPosition
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import com.brimevo.ui.shared.OutlineLabelGapDraw
import kotlinx.coroutines.CoroutineScope

/** The feed list, a box anchoring a context menu, or a text field's outlined container, by [classId]. */
internal class FeedListOrBoxContent private constructor(private val classId: Int, private val first: Any, private val second: Any, private val state: MutableState<Any?>, private val last: Any) : Function2<Composer, Int, Any> {
    /**
     * Builds classId 2: first is the label position, second the padding and last the content
     * lambda.
     */
    constructor(state: MutableState<Any?>, attached: TextFieldLabelPosition.Attached, values: PaddingValues, function: Function2<*, *, *>) : this(2, attached, values, state, function)

    override fun invoke(composer: Composer, changed: Int): Any {
        return when (classId) {
            // Here last is the otherState given to the CoroutineScope constructor, read back as a
            // set of strings.
            0 -> feedList(first as CoroutineScope, second as List<Any>, state, last as MutableState<Set<String>>, composer, changed)
            1 -> {
                val modifier = first as Modifier
                val impl = second as ComposableLambdaImpl
                val provider = last as BasicTextContextMenuProvider
                // If changed's low two bits are 2, the caller reports no parameter change and the
                // composer may skip the body; other values make it run.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // Remembered once for this slot, so each recomposition hands
                    // onGloballyPositioned the same lambda instance.
                    var onPositioned = composer.rememberedValue()
                    if (onPositioned === Composer.Empty) {
                        onPositioned = { coordinates: LayoutCoordinates -> state.value = coordinates }
                        composer.updateRememberedValue(onPositioned)
                    }
                    val positionedModifier = modifier.onGloballyPositioned(onPositioned as (LayoutCoordinates) -> Unit)
                    // Content aligns top-start, and true passes the box's minimum constraints on
                    // to its child.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    val keyHashCode = composer.compositeKeyHashCode
                    // Folds the Long key hash into an Int by xoring its halves, e.g.
                    // 0x0000000100000002 gives 1 xor 2 = 3.
                    val compositeKeyHash = (keyHashCode xor (keyHashCode ushr 32)).toInt()
                    val localMap = composer.currentCompositionLocalMap
                    val materializedModifier = composer.materialize(positionedModifier)
                    composer.startReusableNode()
                    // A new node is created only while inserting new content; on recomposition the
                    // existing node is reused.
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    // Updater only applies a value when it differs from the one stored for this
                    // node, so unchanged settings cost nothing on recomposition.
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedModifier, ComposeUiNode.SetModifier)
                    // Runs between node start and endNode, so anything the content emits becomes a
                    // child of this box.
                    impl.invoke(composer, 0)
                    // Anchor for the context menu: the box's last reported layout coordinates
                    var anchorCoordinates = composer.rememberedValue()
                    if (anchorCoordinates === Composer.Empty) {
                        anchorCoordinates = { state.value }
                        composer.updateRememberedValue(anchorCoordinates)
                    }
                    // The anchor lambda reads state when the menu calls it, so it sees the latest
                    // coordinates written by the positioned callback.
                    provider.ContextMenu(anchorCoordinates as () -> LayoutCoordinates, composer, 6)
                    composer.endNode()
                } else {
                    // Leaves the output from the previous composition in place.
                    composer.skipToGroupEnd()
                }
                // Returns Unit to satisfy the Any return type.
                Unit
            }
            else -> {
                val attached = first as TextFieldLabelPosition.Attached
                val values = second as PaddingValues
                val content = last as Function2<Composer, Int, Any?>
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The layout id lets an enclosing layout pick this node out by the name
                    // "Container".
                    val containerModifier = Modifier.layoutId("Container")
                    // A property reference is passed, so the draw step reads state's value each
                    // time it draws instead of a copy taken now.
                    val labelValue = state::value
                    val minimizedAlignment = attached.minimizedAlignment
                    val borderModifier = containerModifier.drawWithContent(OutlineLabelGapDraw(labelValue, values, minimizedAlignment))
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, true)
                    val keyHashCode = composer.compositeKeyHashCode
                    val compositeKeyHash = (keyHashCode xor (keyHashCode ushr 32)).toInt()
                    val localMap = composer.currentCompositionLocalMap
                    val materializedModifier = composer.materialize(borderModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    Updater<ComposeUiNode>(composer).set(compositeKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    Updater<ComposeUiNode>(composer).reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
                    Updater<ComposeUiNode>(composer).set(materializedModifier, ComposeUiNode.SetModifier)
                    // Content emitted here becomes the child of the container box.
                    content.invoke(composer, 0)
                    composer.endNode()
                } else {
                    composer.skipToGroupEnd()
                }
                Unit
            }
        }
    }

    /**
     * Builds classId 1: first is the modifier, second the content lambda and last the context-menu
     * provider.
     */
    constructor(modifier: Modifier, state: MutableState<Any?>, impl: ComposableLambdaImpl, provider: BasicTextContextMenuProvider) : this(1, modifier, impl, state, provider)

    /**
     * Builds classId 0: first is the scope, second the list and last the second state.
     */
    constructor(scope: CoroutineScope, state: MutableState<Any?>, list: List<Any>, otherState: MutableState<Any?>) : this(0, scope, list, state, otherState)
}
