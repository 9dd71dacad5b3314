/*
 * Tests the post detail screen: content and comments, likes, comments and their trimming, refusal
 * of blank comments, and deletion by the author or an admin. It also checks the error shown when a
 * post is gone from the server. Posts are reached through a tag on the Hot screen.
 */
package com.cyrerel.app

import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostDetailTest {
    /**
     * The site is built with "root", which the permissions test later registers and expects to be
     * offered delete.
     */
    private val site = Site("root")

    @After
    fun stopSite() = site.stop()

    /**
     * Reads Android TextViews rather than Compose semantics, so text that the semantics tree does
     * not carry, such as the post body, is read this way.
     */
    private fun Screen.shownContent() = views(activity.window.decorView).filterIsInstance<TextView>().map { it.text.toString() }

    @Test
    fun openingAPostShowsItsContentAndComments() {
        site.register("bob")
        val id = site.post("标题", "#t 正文内容")
        site.comment(id, "第一条评论")
        val screen = Screen()
        screen.openPost("t", "标题")
        // The comments come below the post content, so the list is scrolled before waiting for
        // one.
        screen.scrollTo(1)
        screen.waitFor("第一条评论")
        assertTrue(screen.shownContent().any { it.contains("#t 正文内容") })
        assertTrue(screen.has("评论 1"))
    }

    @Test
    fun likeAndCommentWhileSignedIn() {
        site.register("bob")
        site.post("标题", "#t 正文")
        site.register("alice")
        val screen = Screen()
        screen.signIn("alice")
        screen.openPost("t", "标题")
        screen.click("点赞")
        screen.waitFor("已赞")
        assertTrue(screen.has("1"))

        // The padding spaces must be trimmed: only the exact text "不错" may appear.
        screen.type("写评论…", "  不错  ")
        screen.click("发送")
        screen.scrollUntil(1, "不错")
        assertTrue(screen.has("评论 1"))
        assertFalse(screen.texts().any { it.contains("不错") && it != "不错" })
    }

    @Test
    fun aBlankCommentSendsNothing() {
        site.register("bob")
        site.post("标题", "#t 正文")
        val screen = Screen()
        screen.signIn("bob")
        screen.openPost("t", "标题")
        screen.type("写评论…", "   ")
        screen.click("发送")
        repeat(20) { screen.frame() }
        screen.click("back")
        // The post is opened again, so the comment count shown comes from a fresh load and proves
        // nothing was sent.
        screen.click("标题")
        screen.waitFor("评论 0")
    }

    @Test
    fun theAuthorDeletesAndThePostLeavesTheList() {
        site.register("bob")
        site.post("留下", "#t 一")
        site.post("删掉", "#t 二")
        val screen = Screen()
        screen.signIn("bob")
        screen.openPost("t", "删掉")
        screen.click("删除")
        // The list the user returns to must drop the deleted post and keep the other one.
        screen.waitUntil("the list without the post") { screen.has("留下") && !screen.has("删掉") }
    }

    @Test
    fun onlyTheAuthorOrAnAdminMayDeleteAndOnlyASignedInUserComments() {
        site.register("bob")
        site.post("标题", "#t 正文")
        val screen = Screen()
        screen.openPost("t", "标题")
        // Signed out, neither the delete button nor the comment field is shown.
        assertFalse(screen.has("删除") || screen.has("写评论…"))

        site.register("alice")
        screen.click("back")
        screen.signIn("alice")
        screen.openPost("t", "标题")
        assertTrue(screen.has("写评论…"))
        // A signed-in user who is not the author may comment but not delete.
        assertFalse(screen.has("删除"))

        screen.click("back")
        screen.click("我的")
        screen.click("退出登录")
        site.register("root")
        screen.signIn("root")
        screen.openPost("t", "标题")
        // root is offered delete on a post by bob.
        screen.waitFor("删除")
    }

    @Test
    fun aPostGoneFromTheServerShowsTheError() {
        site.register("bob")
        val id = site.post("标题", "#t 正文")
        val screen = Screen()
        screen.click("t")
        screen.waitFor("标题")
        // Deleted after the list was loaded, so the list still holds the post but opening it
        // fails.
        site.delete(id)
        screen.click("标题")
        screen.waitFor("帖子不存在")
    }
}
