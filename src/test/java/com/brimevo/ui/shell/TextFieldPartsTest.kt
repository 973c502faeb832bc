/*
 * Tests two overloads each of FeedListOrBoxContent and SectionOrHandleContent by calling their
 * returned composable lambdas directly with currentComposer and a zero changed mask. The
 * suppressions let the test reach internal members and cast lambdas to the parameter types these
 * overloads take. One test checks pixels of a drawn border, one checks reported layout
 * coordinates, and one only checks that composition succeeds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.brimevo.ui.shell

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.contextmenu.provider.BasicTextContextMenuProvider
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldLabelPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.style.ResolvedTextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class TextFieldPartsTest {
    @Test
    fun outlinedContainerLeavesTheLabelGapAtItsAlignment() = runComposeUiTest {
        // The label is held as a Size in an untyped state, so the container sizes the gap from 40
        // by 10 without composing a real label.
        val label = mutableStateOf<Any?>(Size(40f, 10f))
        val bordered: @Composable () -> Unit = { Box(Modifier.fillMaxSize().border(2.dp, Color.Red)) }
        setContent {
            Row(Modifier.testTag("row")) {
                for (direction in LayoutDirection.entries) CompositionLocalProvider(LocalLayoutDirection provides direction) {
                    Box(Modifier.size(100.dp)) {
                        // The same call runs once per LayoutDirection entry, so the row holds a
                        // left-to-right box and then a right-to-left box of 100 dp each.
                        FeedListOrBoxContent(label, TextFieldLabelPosition.Attached(), PaddingValues(8.dp), bordered as Function2<*, *, *>).invoke(currentComposer, 0)
                    }
                }
            }
        }
        val image = onNodeWithTag("row").captureToImage().toPixelMap()
        // For example, a 200 px wide capture gives box = 100, and samples are taken on the top row
        // at 25, 90, 110 and 175.
        val box = image.width / 2
        // Ltr box: gap near its left edge; Rtl box: near its right edge.
        assertEquals(listOf(false, true, true, false), listOf(box / 4, box * 9 / 10, box + box / 10, box + box * 3 / 4).map { image[it, 0] == Color.Red })
    }

    @Test
    fun anchoredBoxShowsContentAndReportsItsCoordinates() = runComposeUiTest {
        // Starts null and is filled by the anchored box once it is placed; the later cast fails if
        // it was never set.
        val coordinates = mutableStateOf<Any?>(null)
        val content: @Composable () -> Unit = { Text("inside") }
        // Menu callback does nothing; only its presence matters here.
        val provider = BasicTextContextMenuProvider { _, _, _ -> }
        setContent { FeedListOrBoxContent(Modifier.size(50.dp), coordinates, content as ComposableLambdaImpl, provider).invoke(currentComposer, 0) }
        onNodeWithText("inside").assertExists()
        // The reported coordinates must belong to the box that directly wraps the text.
        assertEquals(onNodeWithText("inside").fetchSemanticsNode().layoutInfo.parentInfo?.width, (coordinates.value as LayoutCoordinates).size.width)
    }

    @Test
    fun selectionHandlePartsCompose() = runComposeUiTest {
        setContent {
            SectionOrHandleContent(Modifier.size(20.dp), { true }, true, 0).invoke(currentComposer, 0)
            SectionOrHandleContent(true, ResolvedTextDirection.Ltr, TextFieldSelectionManager(), 0).invoke(currentComposer, 0)
        }
        // Passes as long as composing and settling raise no exception.
        waitForIdle()
    }
}
