/*
 * Tests the Hot screen and the per-tag post page. It covers the ranking of trending tags and
 * reloading them by pull-to-refresh, plus the error and retry path. On the tag page it tests
 * paging, returning to the top and going back, stopping when the server reports no more, and
 * keeping posts after a failed page. It also covers liking from a card. The last test drives
 * HotViewModel directly with one tag's search slowed, to check that an answer that arrives late
 * cannot replace the posts of the tag chosen after it.
 */
package com.cyrerel.app

import com.cyrerel.app.ui.home.HotViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HotScreenTest {
    private val site = Site()

    @After
    fun stopSite() = site.stop()

    @Test
    fun trendingTagsAreRankedAndPullToRefreshReloadsThem() {
        site.register("bob")
        site.post("", "#kotlin one")
        site.post("", "#kotlin two")
        site.post("", "#compose three")
        val screen = Screen()
        screen.waitFor("compose")
        val texts = screen.texts()
        // Each ranked row shows as its rank, its tag, its post count and then a number; kotlin,
        // with two posts, ranks above compose, with one.
        assertEquals(listOf("1", "kotlin", "2条讨论", "20", "2", "compose", "1条讨论", "10"),
            texts.subList(texts.indexOf("1"), texts.indexOf("1") + 8))

        site.post("", "#android four #android")
        // A tag posted after the screen loaded stays hidden until the list is reloaded.
        assertFalse(screen.has("android"))
        screen.swipeDown()
        screen.waitFor("android")
    }

    @Test
    fun serverDownShowsTheErrorAndRetryLoadsOnceItIsUp() {
        site.stop()
        val screen = Screen()
        screen.waitFor("重试")
        assertTrue(screen.texts().any { it.startsWith("Failed to connect") })
        site.restart()
        screen.click("重试")
        // With no posts, a successful retry ends on the empty message.
        screen.waitFor("暂无热搜数据")
    }

    @Test
    fun aTagsPostsPageScrollToTopAndGoBack() {
        site.register("bob")
        repeat(25) { site.post("帖子$it", "#kotlin 第$it 条") }
        val screen = Screen()
        screen.click("kotlin")
        screen.waitFor("帖子24")
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
        screen.click("返回顶部")
        // The back-to-top control disappears once the first post is visible again.
        screen.waitUntil("the top") { screen.has("帖子24") && !screen.has("返回顶部") }
        screen.click("back")
        // Going back shows the Hot list again with kotlin's count of 25.
        screen.waitFor("25条讨论")
    }

    @Test
    fun pagingStopsWhenTheServerSaysThereIsNoMore() {
        site.register("bob")
        repeat(25) { site.post("帖子$it", "#kotlin 第$it 条") }
        val screen = Screen()
        screen.click("kotlin")
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
        // These posts arrive after the last page was loaded, so a list that stopped paging must
        // not pick them up.
        repeat(25) { site.post("帖子新$it", "#kotlin 新$it") }
        screen.scrollTo(24)
        repeat(30) { screen.frame() }
        assertTrue(runCatching { screen.scrollTo(25) }.isFailure)
    }

    @Test
    fun aFailedLaterPageKeepsThePosts() {
        site.register("bob")
        repeat(25) { site.post("帖子$it", "#kotlin 第$it 条") }
        val screen = Screen()
        screen.click("kotlin")
        screen.waitFor("帖子24")
        site.stop()
        // This page request fails while the server is down; the posts already listed must stay.
        screen.scrollTo(19)
        repeat(30) { screen.frame() }
        screen.scrollTo(0)
        assertTrue(screen.has("帖子24"))
        site.restart()
        // Once the server is back, scrolling to the end again loads the rest.
        screen.scrollTo(19)
        screen.scrollUntil(24, "帖子0")
    }

    @Test
    fun aCardLikesWhenSignedInAndOpensThePost() {
        site.register("bob")
        site.post("帖子", "#kotlin 内容")
        val screen = Screen()
        screen.click("kotlin")
        screen.click("点赞")
        repeat(20) { screen.frame() }
        // Signed out, the like does nothing: the card still reads 点赞 after the frames.
        assertTrue(screen.has("点赞") && !screen.has("已赞"))

        screen.signIn("bob")
        screen.click("热搜")
        screen.click("点赞")
        screen.waitFor("已赞")
        // The like count now reads 1; clicking again takes the like back.
        assertTrue(screen.has("1"))
        screen.click("已赞")
        screen.waitFor("点赞")

        screen.click("帖子")
        screen.waitFor("帖子详情")
    }

    @Test
    fun aTagTappedBeforeTheLastOneAnswersShowsOnlyItsOwnPosts() {
        site.register("bob")
        site.post("慢", "#kotlin 一")
        site.post("快", "#compose 二")
        val viewModel = HotViewModel(site.repositoryWithSlowSearch("kotlin"))
        // Lets the initial trending load finish, so the tags exist before any is selected.
        runMainThreadFor(500)
        val tags = viewModel.uiState.value.trendingTags.associateBy { it.tag }
        viewModel.selectTag(tags.getValue("kotlin"))
        viewModel.selectTag(null)
        // kotlin is selected first, then cleared, then compose; kotlin's slow answer arrives last
        // and must be discarded.
        viewModel.selectTag(tags.getValue("compose"))
        runMainThreadFor(2000)
        assertEquals(listOf("快"), viewModel.uiState.value.posts.map { it.title })
    }
}
