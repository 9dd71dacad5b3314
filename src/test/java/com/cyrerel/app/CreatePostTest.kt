/*
 * Tests post creation from the home screen. Two posts must reach both the server and the timeline,
 * newest first. Blank or over-long content must be refused before any request is sent, and a
 * signed-out attempt must show the server's refusal.
 */
package com.cyrerel.app

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreatePostTest {
    private val site = Site()

    @After
    fun stopSite() = site.stop()

    /**
     * Starts from the home tab each time, so the helper can be called again after a post has been
     * published.
     */
    private fun Screen.write(title: String, content: String) {
        click("首页")
        click("写帖子")
        type("标题", title)
        type("内容", content)
        click("发布")
    }

    @Test
    fun twoPostsReachTheServerAndTheTimeline() {
        site.register("bob")
        val screen = Screen()
        screen.signIn("bob")
        screen.write("第一篇", "你好 #t")
        screen.waitFor("第一篇")
        screen.write("第二篇", "再见")
        screen.waitFor("第二篇")
        // The timeline lists the newer post first, and the server's titles come back in the same
        // order.
        assertTrue(screen.texts().indexOf("第二篇") < screen.texts().indexOf("第一篇"))
        assertEquals(listOf("第二篇", "第一篇"), site.titles())
    }

    @Test
    fun blankOrOverlongContentIsRefusedBeforeAnyRequest() {
        site.register("bob")
        val screen = Screen()
        screen.signIn("bob")
        // Whitespace-only content counts as empty and is refused by the app.
        screen.write("空的", "   ")
        screen.waitFor("内容不能为空")
        // 10001 characters, one over the 10000 limit.
        screen.type("内容", "长".repeat(10001))
        screen.click("发布")
        screen.waitFor("内容超过10000字符限制")
        // The server holds no posts, so neither refused attempt sent a request.
        assertEquals(emptyList<String>(), site.titles())
    }

    @Test
    fun signedOutTheServersRefusalShows() {
        val screen = Screen()
        screen.write("标题", "内容")
        // Signed out, the app sends the post anyway and shows the server's refusal message.
        screen.waitFor("请先登录")
    }
}
