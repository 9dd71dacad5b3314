package com.cyrerel.app.data.remote

import okhttp3.Cookie
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor that keeps cookies in memory, such as PHP's PHPSESSID.
 * Intercepts Set-Cookie headers from responses and sends them back in subsequent requests.
 */
class CookieInterceptor : Interceptor {
    /**
     * Keyed by cookie name only, so a later Set-Cookie replaces an earlier one of that name
     * whatever its domain or path.
     */
    private val cookieStore = mutableMapOf<String, Cookie>()

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // Add all stored cookies to the request
        if (cookieStore.isNotEmpty()) {
            // Only name=value pairs are sent, e.g. "a=1; b=2"; Path, Expires and other attributes
            // are not.
            val cookieHeader = cookieStore.values.joinToString("; ") { "${it.name}=${it.value}" }
            requestBuilder.addHeader("Cookie", cookieHeader)
        }

        // Cookies set by this response are first sent on the next request.
        val response = chain.proceed(requestBuilder.build())

        // Parse Set-Cookie headers from response and store them
        response.headers.values("Set-Cookie").forEach { cookieString ->
            val cookie = Cookie.parse(response.request.url, cookieString)
            // Cookie.parse returns null for a malformed header or one whose domain doesn't match
            // the URL; such cookies are dropped.
            if (cookie != null) {
                cookieStore[cookie.name] = cookie
            }
        }

        return response
    }

    fun getCookie(name: String): String? {
        return cookieStore[name]?.value
    }

    fun getCookiePairs(): List<String> {
        return cookieStore.values.map { "${it.name}=${it.value}" }
    }

    fun clearCookies() {
        cookieStore.clear()
    }

    fun hasSessionCookie(): Boolean {
        // Case-insensitive substring match, so any name containing PHPSESSID counts.
        return cookieStore.values.any { it.name.contains("PHPSESSID", ignoreCase = true) }
    }
}
