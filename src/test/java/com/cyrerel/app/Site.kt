/*
 * Starts a local site server on the port named by AppModule.BASE_URL, so the app under test
 * reaches it, and gives tests a second client of it built from AppModule's own client and API
 * service. Each helper blocks until the reply arrives. It unwraps the body or checks ok, throwing
 * if the reply is empty or refused. The same file builds a repository over a slowed network and
 * adds Screen helpers for signing in and opening a post.
 */
package com.cyrerel.app

import android.os.Looper
import com.cyrerel.app.data.remote.CookieInterceptor
import com.cyrerel.app.data.repository.CyrerelRepository
import com.cyrerel.app.di.AppModule
import com.cyrerel.stubs.SiteServer
import java.net.URI
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The site's stand-in server on the port that the app's base-URL setting names, and another user
 * of the site, who talks to it through the app's own API service with a session of their own.
 */
class Site(vararg admins: String) {
    /**
     * start() binds at once, so a second Site on this port fails while one runs; listed admins
     * become admins when they register under those names.
     */
    private val server = SiteServer(URI(AppModule.BASE_URL).port, *admins).start()
    private val api = AppModule.provideApiService(AppModule.provideOkHttpClient(CookieInterceptor()))

    fun stop() = server.stop()

    /** Serves again, with all that the site held before it stopped. */
    fun restart() {
        // The same SiteServer keeps its user and post maps across stop, so a new HttpServer serves
        // the old data.
        server.start()
    }

    fun register(username: String, password: String = "secret1") = runBlocking {
        // The display name is the username in upper case, e.g. "bob" gives "BOB"; the server also
        // signs this session in on register, so later writes need no login.
        check(api.register(username, password, username.uppercase()).body()!!.ok)
    }

    /**
     * The server ties the token to the session cookie, so it has to be fetched through this same
     * api.
     */
    private fun token() = runBlocking { api.getCsrfToken().body()!!.message!! }

    /** Posts as the registered user and returns the new post's id. */
    fun post(title: String, content: String): String = runBlocking {
        // The server sends the id as a string, e.g. "3".
        api.createPost(title = title, content = content, csrfToken = token()).body()!!.id!!
    }

    fun comment(postId: String, content: String) = runBlocking {
        check(api.addComment(postId = postId, content = content, csrfToken = token()).body()!!.ok)
    }

    /** The titles of the timeline's first page, newest first. */
    fun titles(): List<String> = runBlocking { api.getTimeline().body()!!.tweets.map { it.title } }

    fun delete(postId: String) = runBlocking {
        check(api.deletePost(postId = postId, csrfToken = token()).body()!!.ok)
    }

    /**
     * The app's repository joined as AppModule joins it, over a network that holds back by a
     * second the searches for [slowQuery].
     */
    fun repositoryWithSlowSearch(slowQuery: String): CyrerelRepository {
        val context = RuntimeEnvironment.getApplication()
        val cookies = AppModule.provideCookieInterceptor()
        // newBuilder keeps AppModule's interceptors and appends this one; it blocks the calling
        // thread a second only when q equals slowQuery exactly, so "kotlin" passes at once while
        // "ko" waits.
        val client = AppModule.provideOkHttpClient(cookies).newBuilder()
            .addInterceptor { chain ->
                if (chain.request().url.queryParameter("q") == slowQuery) Thread.sleep(1000)
                chain.proceed(chain.request())
            }.build()
        val postDao = AppModule.providePostDao(AppModule.provideDatabase(context))
        return CyrerelRepository(AppModule.provideApiService(client), postDao,
            AppModule.provideUserPreferences(context), cookies)
    }
}

/** Runs the main thread for [ms] of real time, so that replies land and delays pass. */
fun runMainThreadFor(ms: Long) = repeat((ms / 10).toInt()) {
    Thread.sleep(10)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
}

/** Signs in through the profile tab, as a user would. */
fun Screen.signIn(username: String, password: String = "secret1") {
    click("我的")
    click("登录 / 注册")
    type("用户名", username)
    type("密码", password)
    click("登录")
}

/** Opens a post from the Hot screen: its tag, unless its posts are shown already, then its card. */
fun Screen.openPost(tag: String, title: String) {
    click("热搜")
    // The Hot screen may list tags or already show the tag's posts, so either counts as loaded.
    waitUntil("the tags or the posts") { has(tag) || has(title) }
    if (!has(title)) click(tag)
    click(title)
    waitFor("帖子详情")
}
