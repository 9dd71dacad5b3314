/*
 * Each test starts a fresh local site, registers a user, posts through Site, then drives the
 * search tab on a new Screen. Together they check five things: typing finds matching posts and
 * paging continues; a one-character or quickly undone entry searches nothing; a failed search
 * leaves earlier results shown; paging continues the shown results after the text changes; and a
 * late reply to an earlier query does not replace the later results. stopSite shuts the server
 * after every test.
 */
package com.cyrerel.app

import com.cyrerel.app.ui.search.SearchViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * A Site per test instance binds the server at construction, so stopSite must free the port
     * before the next test binds it again.
     */
    private val site = Site()

    @After
    fun stopSite() = site.stop()

    /** Waits past the 400 ms debounce without a search landing. */
    private fun Screen.quietFor(frames: Int) = repeat(frames) { frame() }

    @Test
    fun typingAWordFindsItsPostsAndTheNextPageFollows() {
        site.register("bob")
        // This post lacks "kotlin", so it must stay out of the results.
        site.post("别的", "无关")
        // Posted in order 0 to 24, so newest-first results put 帖子24 on top and 帖子0 at row 24, past
        // a 20-row first page, which is the server's default size.
        repeat(25) { site.post("帖子$it", "kotlin $it") }
        val screen = Screen()
        screen.click("搜索")
        screen.type("搜索帖子", "kotlin")
        screen.waitFor("帖子24")
        assertFalse(screen.has("别的"))
        // Row 19 is the last of a 20-row page, so reaching it should load the next page, which
        // holds 帖子0.
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
    }

    @Test
    fun oneCharacterOrAKeystrokeWithin400msSearchesNothing() {
        site.register("bob")
        site.post("kotlin", "k")
        val screen = Screen()
        screen.click("搜索")
        screen.type("搜索帖子", "k")
        screen.quietFor(60)
        // Neither a result nor the empty-result message, so no search ran at all, not even one
        // that found nothing.
        assertFalse(screen.has("kotlin") || screen.has("没有找到相关帖子"))

        // "ko" is long enough to search, but it is turned back into "k" inside the short wait, so
        // the final text is again one character.
        screen.type("k", "ko")
        screen.quietFor(10)
        screen.type("ko", "k")
        screen.quietFor(60)
        assertFalse(screen.has("kotlin") || screen.has("没有找到相关帖子"))
    }

    @Test
    fun aFailedSearchKeepsTheEarlierResults() {
        site.register("bob")
        site.post("入门", "kotlin")
        val screen = Screen()
        screen.click("搜索")
        screen.type("搜索帖子", "kotlin")
        screen.waitFor("入门")
        // With the server gone, the next search fails to connect.
        site.stop()
        screen.type("kotlin", "koala")
        screen.pressImeAction()
        screen.waitUntil("the error") { screen.texts().any { it.startsWith("Failed to connect") } }
        assertTrue(screen.has("入门"))
    }

    @Test
    fun loadMoreGoesOnWithTheShownResultsAfterTheTextChanges() {
        site.register("bob")
        repeat(25) { site.post("帖子$it", "kotlin $it") }
        // "k" matches all 50 posts, and the 别的 ones are newer, so a next page fetched for "k"
        // would bring 别的 titles.
        repeat(25) { site.post("别的$it", "k $it") }
        val screen = Screen()
        screen.click("搜索")
        screen.type("搜索帖子", "kotlin")
        screen.waitFor("帖子24")
        // The text changes but the scroll follows at once, so the assertion below shows the next
        // page continued "kotlin".
        screen.type("kotlin", "k")
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
        assertFalse(screen.texts().any { it.startsWith("别的") })
    }

    @Test
    fun anEarlierSearchAnsweringLateLeavesTheLaterResults() {
        site.register("bob")
        site.post("koala", "ko")
        site.post("kotlin", "kotlin")
        // "ko" matches koala and kotlin; only its request waits an extra second.
        val viewModel = SearchViewModel(site.repositoryWithSlowSearch("ko"))
        viewModel.updateQuery("ko")
        // "ko" fires at about 400 ms and its reply is held until about 1400 ms; "kotlin", typed at
        // 500 ms, fires near 900 ms and answers quickly, and 2000 ms more lets the late "ko" reply
        // land after it.
        runMainThreadFor(500)
        viewModel.updateQuery("kotlin")
        runMainThreadFor(2000)
        assertEquals(listOf("kotlin"), viewModel.uiState.value.results.map { it.title })
    }
}
