package com.cyrerel.app

import com.cyrerel.app.data.remote.CookieInterceptor
import com.cyrerel.app.di.AppModule
import com.cyrerel.stubs.SiteServer
import java.net.URI
import kotlinx.coroutines.runBlocking

/**
 * The site's stand-in server on the port that the app's base-URL setting names, and another user
 * of the site, who talks to it through the app's own API service with a session of their own.
 */
class Site(vararg admins: String) {
    private val server = SiteServer(URI(AppModule.BASE_URL).port, *admins).start()
    private val api = AppModule.provideApiService(AppModule.provideOkHttpClient(CookieInterceptor()))

    fun stop() = server.stop()

    /** Serves again, with all that the site held before it stopped. */
    fun restart() {
        server.start()
    }

    fun register(username: String, password: String = "secret1") = runBlocking {
        check(api.register(username, password, username.uppercase()).body()!!.ok)
    }

    /** Posts as the registered user and returns the new post's id. */
    fun post(title: String, content: String): String = runBlocking {
        val token = api.getCsrfToken().body()!!.message!!
        api.createPost(title = title, content = content, csrfToken = token).body()!!.id!!
    }
}
