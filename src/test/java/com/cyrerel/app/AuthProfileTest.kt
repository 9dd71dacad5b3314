/*
 * End-to-end tests of sign-in, registration, sign-out, opening an author's profile and the
 * dark-mode switch. Each test drives a fresh activity through Screen against its own Site. Every
 * test stops that site afterwards.
 */
package com.cyrerel.app

import androidx.core.view.WindowCompat
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthProfileTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own Site.
     */
    private val site = Site()

    @After
    fun stopSite() = site.stop()

    @Test
    fun signInShowsOwnProfileAndSignOutEndsTheSession() {
        site.register("bob")
        site.post("bob的帖子", "#t 你好")
        val screen = Screen()
        screen.signIn("bob")
        screen.waitFor("@bob")
        // The own profile is expected to show the name as BOB and a post count of 1, from the post
        // made before sign-in.
        assertTrue(screen.has("BOB") && screen.has("帖子 1"))

        screen.click("退出登录")
        screen.waitFor("登录 / 注册")
        // After sign-out, a post offers the sign-in prompt in place of the comment field.
        screen.openPost("t", "bob的帖子")
        assertTrue(screen.has("登录后评论"))
        assertFalse(screen.has("写评论…"))
    }

    @Test
    fun registerSignsTheNewUserIn() {
        val screen = Screen()
        screen.click("我的")
        screen.click("登录 / 注册")
        screen.click("没有账号？注册")
        screen.type("用户名", "carol")
        screen.type("密码", "pw")
        screen.type("昵称", "Carol C")
        screen.click("注册")
        screen.waitFor("@carol")
        assertTrue(screen.has("Carol C"))
    }

    @Test
    fun aWrongPasswordShowsTheServersErrorAndKeepsNothing() {
        site.register("bob")
        val screen = Screen()
        screen.signIn("bob", "wrong")
        screen.waitFor("用户名或密码错误")
        // After the refused sign-in, going back must land on the signed-out profile, showing that
        // the wrong password stored no session.
        screen.click("back")
        screen.waitFor("登录 / 注册")
    }

    @Test
    fun aPostsAuthorOpensTheirProfile() {
        site.register("bob")
        site.post("bob的帖子", "#t 你好")
        val screen = Screen()
        screen.openPost("t", "bob的帖子")
        screen.click("BOB")
        screen.waitFor("@bob")
        assertTrue(screen.has("帖子 1"))
    }

    @Test
    fun theDarkSwitchChangesTheThemeAndIsKept() {
        val screen = Screen()
        // Reads the same flag that CyrerelTheme sets to !isDarkMode, so true means the light theme
        // is active.
        fun lightBars(s: Screen) = WindowCompat.getInsetsController(s.activity.window, s.activity.window.decorView)
            .isAppearanceLightStatusBars
        screen.click("我的")
        screen.waitFor("深色模式")
        assertTrue(lightBars(screen))
        screen.click("深色模式")
        assertFalse(lightBars(screen))

        // A second activity reads the stored preference again, but CyrerelTheme starts from false
        // until the flow emits, so this waits rather than asserting at once.
        val restarted = Screen()
        restarted.waitUntil("the dark theme") { !lightBars(restarted) }
    }
}
