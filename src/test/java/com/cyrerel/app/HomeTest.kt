/*
 * Tests the home timeline: newest-first order, paging until the last post, liking, and showing
 * earlier fetched posts when the server is unreachable.
 */
package com.cyrerel.app

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val site = Site()

    @After
    fun stopSite() = site.stop()

    @Test
    fun theTimelinePagesNewestFirstUntilTheLastPageAndLikes() {
        site.register("bob")
        // 25 posts, so "帖子0" is the oldest and sits at index 24 once every page is loaded.
        repeat(25) { site.post("帖子$it", "第$it 条") }
        val screen = Screen()
        screen.signIn("bob")
        screen.click("首页")
        screen.waitFor("帖子24")
        assertTrue(screen.texts().indexOf("帖子24") < screen.texts().indexOf("帖子23"))
        // Scrolling down the first page makes the list fetch more, until index 24 holds the oldest
        // post.
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
        repeat(20) { screen.frame() }
        // After extra frames no item 25 exists, so scrollTo throws, showing that no further page
        // was appended.
        assertTrue(runCatching { screen.scrollTo(25) }.isFailure)

        screen.click("点赞")
        screen.waitFor("已赞")
    }

    @Test
    fun postsFetchedOnceAreShownWhenTheServerIsDown() {
        site.register("bob")
        site.post("缓存的帖子", "内容")
        // A first activity fetches the post while the server is up, so it can be shown later when
        // the server is down.
        Screen().apply { click("首页"); waitFor("缓存的帖子") }
        site.stop()
        val screen = Screen()
        screen.click("首页")
        screen.waitFor("缓存的帖子")
        // The cached post is shown together with the connection error.
        assertTrue(screen.texts().any { it.startsWith("Failed to connect") })
        // Restarted, so the site is running again when the @After stop is called.
        site.restart()
    }
}
