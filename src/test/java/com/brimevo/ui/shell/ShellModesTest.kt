/*
 * UI tests drive the multi-site shell in each of its modes (tabs, compact tabs, drawer, dropdown,
 * cards, feed) and through the sites editor, rendering pages from local TestServer instances and
 * waiting for page text before asserting. Each UI test opens a server in `use` so it stops even
 * when an assertion fails. Two tests need no UI: one checks feedModeBuildItems directly, and one
 * loads the shipped shell.properties.
 */
package com.brimevo.ui.shell

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.waitUntilExactlyOneExists
import androidx.compose.ui.unit.dp
import com.brimevo.core.shell.MultiWebSiteShellConfig
import com.brimevo.core.shell.ShellConfig
import com.brimevo.shellConfigOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Properties

@OptIn(ExperimentalTestApi::class)
class ShellModesTest {
    @Test
    fun tabsShowTheClickedSite() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta")).use { server ->
            shell("tabs", listOf(server.site("Alpha"), server.site("Beta")))
            // Pages load asynchronously, so each check on page text waits up to 5000 ms; seeing
            // "Alpha body" first shows that tabs mode opens on the first site.
            waitUntilExactlyOneExists(hasText("Alpha body"), 5000)
            onNodeWithText("Beta").performClick()
            waitUntilExactlyOneExists(hasText("Beta body"), 5000)
            // Every request the server recorded must carry the user agent that shell() passes in
            // WebViewConfig.
            assertTrue(server.userAgents.all { it == "test-agent" })
        }
    }

    @Test
    fun narrowWindowShowsCompactTabs() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta")).use { server ->
            shell("tabs", listOf(server.site("Alpha"), server.site("Beta")), 400.dp)
            // At 400.dp the test expects the tab to be labelled "B", and the check after the click
            // expects the full name "Beta" to be absent.
            onNodeWithText("B").performClick()
            waitUntilExactlyOneExists(hasText("Beta body"), 5000)
            onNodeWithText("Beta").assertDoesNotExist()
        }
    }

    @Test
    fun drawerSelectsAndCloses() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta")).use { server ->
            shell("drawer", listOf(server.site("Alpha"), server.site("Beta")))
            // In drawer mode the site list is reached only through "Menu"; afterwards "Alpha" must
            // be gone, which shows the drawer closed after the selection.
            onNodeWithText("Menu").performClick()
            onNodeWithText("Beta").performClick()
            waitUntilExactlyOneExists(hasText("Beta body"), 5000)
            onNodeWithText("Alpha").assertDoesNotExist()
        }
    }

    @Test
    fun dropdownSelectsSite() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta")).use { server ->
            shell("dropdown", listOf(server.site("Alpha"), server.site("Beta")))
            // The first click opens the dropdown on the current site, "Alpha", and the second
            // picks "Beta" from it.
            onNodeWithText("Alpha").performClick()
            onNodeWithText("Beta").performClick()
            waitUntilExactlyOneExists(hasText("Beta body"), 5000)
        }
    }

    @Test
    fun cardOpensItsSiteAndBackReturns() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta", "Gamma")).use { server ->
            shell("cards", listOf(server.site("Alpha"), server.site("Beta"), server.site("Gamma")))
            onNodeWithText("Gamma").performClick()
            waitUntilExactlyOneExists(hasText("Gamma body"), 5000)
            onNodeWithText("Back").performClick()
            onNodeWithText("Alpha").assertExists()
        }
    }

    @Test
    fun feedListsEntriesAndMarksOpenedOnesRead() = runComposeUiTest {
        // Alpha's feed is RSS and Beta's is Atom, so both formats are covered; each link is
        // rewritten to the outer server's url, so "Alpha news" opens that server's /news.html.
        val feeds = mapOf(
            "/alpha.xml" to "<rss><channel><title>A</title><item><title>Alpha news</title><link>LINK/news.html</link></item></channel></rss>",
            "/beta.xml" to "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><title>Beta post</title><link href=\"LINK/post.html\"/></entry></feed>",
        )
        TestServer(pages("News")).use { server ->
            TestServer(feeds.mapValues { it.value.replace("LINK", server.url) } + pages("Alpha", "Beta")).use { feedServer ->
                shell("feed", listOf(feedServer.site("Alpha"), feedServer.site("Beta")))
                waitUntilExactlyOneExists(hasText("Beta post"), 5000)
                onNodeWithText("Alpha").assertExists()
                onNodeWithText("Beta").assertExists()
                onNodeWithText("Alpha news").performClick()
                waitUntilExactlyOneExists(hasText("News body"), 5000)
                onNodeWithText("Back").performClick()
                // After "Back", the opened entry is expected to show "Read".
                onNodeWithText("Read").assertExists()
            }
        }
    }

    @Test
    fun feedLeavesOutSitesWhoseFeedFails() {
        val good = "<rss><channel><item><title>Kept</title><link>http://x/kept</link></item></channel></rss>"
        // Each site meets a different case: Bad's feed is malformed XML, Gone has no route and
        // gets a 404, and Good's feed parses; only Good may remain.
        TestServer(mapOf("/good.xml" to good, "/bad.xml" to "<rss><item>")).use { server ->
            val sites = listOf(server.site("Bad"), server.site("Gone"), server.site("Good"))
            // The kept item's link fills both the first and the third field, and its title fills
            // the name.
            assertEquals(listOf("Good" to listOf(MultiWebSiteShellConfig("http://x/kept", "Kept", "http://x/kept"))), feedModeBuildItems(sites))
        }
    }

    @Test
    fun shippedSettingsPointAtTheLocalSamples() {
        // Loads /shell.properties from the classpath through ShellConfig's class; `use` closes the
        // stream after loading.
        val config = shellConfigOf(Properties().apply { ShellConfig::class.java.getResourceAsStream("/shell.properties").use { load(it) } })
        assertEquals(listOf("http://localhost:8000/news.xml", "http://localhost:8000/blog.xml", ""), config.multiWebConfig.sites.map { it.feedUrl })
    }

    @Test
    fun editSitesRenamesSwitchesModeAndResets() = runComposeUiTest {
        TestServer(pages("Alpha", "Beta")).use { server ->
            shell("tabs", listOf(server.site("Alpha"), server.site("Beta")))
            onNodeWithText("Edit sites").performClick()
            // Replaces the first text field's content; two nodes are then expected to show the new
            // name.
            onAllNodes(hasSetTextAction())[0].performTextReplacement("Renamed")
            onAllNodesWithText("Renamed").assertCountEquals(2)
            onNodeWithText("drawer").performClick()
            onNodeWithText("Done").performClick()
            onNodeWithText("Menu").assertExists()
            onNodeWithText("Edit sites").performClick()
            // Reset may lie below the visible part of the editor, so it is scrolled to before the
            // click; the checks after it expect the original name and tabs mode, since "Menu" no
            // longer exists.
            onNodeWithText("Reset").performScrollTo().performClick()
            onNodeWithText("Renamed").assertDoesNotExist()
            onNodeWithText("Done").performClick()
            onNodeWithText("Alpha").assertExists()
            onNodeWithText("Menu").assertDoesNotExist()
        }
    }
}
