/*
 * Sits between the screens and the remote API, the Room post cache and the stored preferences.
 * Every network request goes through call, which turns a Retrofit Response into a Result. The
 * write actions go through withCsrf, which first fetches a token and then makes the real request
 * with it. Sign-in and registration store the returned user in UserPreferences, whose userId flow
 * drives isLoggedIn. Logout clears both the interceptor's cookies and that stored user. Timeline
 * pages are written into the cache, and getCachedPosts reads them back.
 */
package com.cyrerel.app.data.repository

import com.cyrerel.app.data.local.CachedPost
import com.cyrerel.app.data.local.PostDao
import com.cyrerel.app.data.local.UserPreferences
import com.cyrerel.app.data.model.ApiResponse
import com.cyrerel.app.data.model.AuthResponse
import com.cyrerel.app.data.model.Post
import com.cyrerel.app.data.model.PostDetailResponse
import com.cyrerel.app.data.model.SearchResult
import com.cyrerel.app.data.model.TimelineResponse
import com.cyrerel.app.data.model.TrendingResponse
import com.cyrerel.app.data.model.UserBrief
import com.cyrerel.app.data.remote.CookieInterceptor
import com.cyrerel.app.data.remote.CyrerelApiService
import com.google.gson.Gson
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import retrofit2.Response

/**
 * Every call returns a Result that fails on a transport error, a non-2xx reply, or a reply whose
 * ok is false, with the server's error as the message.
 */
@Singleton
class CyrerelRepository @Inject constructor(
    private val apiService: CyrerelApiService,
    private val postDao: PostDao,
    private val userPreferences: UserPreferences,
    private val cookieInterceptor: CookieInterceptor
) {
    /**
     * Signed in means a non-zero stored id, since UserPreferences reads 0 when the key is missing.
     */
    val isLoggedIn: Flow<Boolean> = userPreferences.userId().map { it != 0L }

    val isAdmin: Flow<Boolean> = userPreferences.isAdmin()

    fun currentUserId(): Flow<Long> = userPreferences.userId()

    fun currentUsername(): Flow<String?> = userPreferences.username()

    fun isDarkMode(): Flow<Boolean> = userPreferences.isDarkMode()

    fun setDarkMode(enabled: Boolean) = userPreferences.setDarkMode(enabled)

    /** On success the server's session cookie stays in the interceptor and the user is kept. */
    suspend fun login(username: String, password: String): Result<AuthResponse> =
        call { apiService.login(username, password) }.onSuccess { it.user?.let(userPreferences::saveUser) }

    /**
     * Works like login: a successful reply that carries a user stores it, and one without a user
     * leaves the stored user as it was.
     */
    suspend fun register(username: String, password: String, name: String): Result<AuthResponse> =
        call { apiService.register(username, password, name) }.onSuccess { it.user?.let(userPreferences::saveUser) }

    /** The session ends here whatever the server answers. */
    suspend fun logout() {
        // call catches everything but cancellation, so only cancelling the coroutine can stop the
        // two clearing steps below from running.
        call { apiService.logout() }
        // Clearing cookies drops the session on the client side; clearing the user then makes
        // isLoggedIn emit false.
        cookieInterceptor.clearCookies()
        userPreferences.clearUser()
    }

    /**
     * Unlike login, this reply's user is not written to UserPreferences.
     */
    suspend fun getCurrentUser(): Result<AuthResponse> = call { apiService.getCurrentUser() }

    suspend fun getUserProfile(username: String): Result<AuthResponse> =
        call { apiService.getUserProfile(username = username) }

    /** The timeline; the posts fetched are kept in the cache for when the server can't be reached. */
    suspend fun getTimeline(page: Int): Result<TimelineResponse> =
        call { apiService.getTimeline(page = page) }.onSuccess { response ->
            postDao.insertPosts(response.tweets.map { it.toCached() })
        }

    /**
     * Takes only the first emission of the DAO's flow, a snapshot of the cache at this moment; it
     * is an empty list when nothing has been cached.
     */
    suspend fun getCachedPosts(): List<Post> = postDao.getAllCachedPosts().first().map { it.toPost() }

    /**
     * A post without a nested user is cached with userId 0.
     */
    private fun Post.toCached() = CachedPost(
        id = id, title = title, content = content, contentText = contentText, createdAt = createdAt,
        likeCount = likeCount, commentCount = commentCount, username = username, name = name,
        userId = user?.id ?: 0, image = image, category = category, liked = liked
    )

    /**
     * The nested user is rebuilt from the flat columns, so a post cached without a user comes back
     * with a UserBrief whose id is 0, not with a null user.
     */
    private fun CachedPost.toPost() = Post(
        id = id, title = title, content = content, contentText = contentText, createdAt = createdAt,
        likeCount = likeCount, commentCount = commentCount, username = username, name = name,
        user = UserBrief(userId, username, name), image = image, category = category, liked = liked
    )

    suspend fun getTrending(): Result<TrendingResponse> = call { apiService.getTrending() }

    suspend fun getHotPosts(page: Int): Result<TimelineResponse> =
        call { apiService.getHotPosts(page = page) }

    suspend fun search(query: String, page: Int = 1): Result<SearchResult> =
        call { apiService.search(query = query, page = page) }

    suspend fun getPostDetail(postId: String): Result<PostDetailResponse> =
        call { apiService.getPostDetail(postId) }

    suspend fun getComments(postId: String): Result<PostDetailResponse> =
        call { apiService.getComments(postId) }

    /**
     * likePost, addComment, deletePost and createPost each cost two requests, one for the token
     * and one for the action; if the token request fails, its failure is returned and the action
     * is never sent.
     */
    suspend fun likePost(postId: String): Result<ApiResponse> =
        withCsrf { apiService.likePost(postId = postId, csrfToken = it) }

    suspend fun addComment(postId: String, content: String): Result<ApiResponse> =
        withCsrf { apiService.addComment(postId = postId, content = content, csrfToken = it) }

    suspend fun deletePost(postId: String): Result<ApiResponse> =
        withCsrf { apiService.deletePost(postId = postId, csrfToken = it) }

    suspend fun createPost(title: String, content: String): Result<ApiResponse> =
        withCsrf { apiService.createPost(title = title, content = content, csrfToken = it) }

    /** The api/post calls carry the session's csrf token, which action=csrf hands out as message. */
    private suspend fun <T> withCsrf(request: suspend (String) -> Response<T>): Result<T> =
        call { apiService.getCsrfToken() }.fold(
            onSuccess = { token -> call { request(token.message.orEmpty()) } },
            onFailure = { Result.failure(it) }
        )

    /**
     * Checks run in this order. A non-2xx status or an empty body fails first, with the server's
     * error text if serverError can read one, else "HTTP" plus the code, e.g. "HTTP 500". Next, an
     * ApiResponse or AuthResponse with ok false fails with its error, or with the default message
     * when error is null. Any other body type counts as success with no ok check.
     */
    private suspend fun <T> call(request: suspend () -> Response<T>): Result<T> = try {
        val response = request()
        // Retrofit gives a null body for non-2xx replies, so a refusal can only come from a 2xx
        // body.
        val body = response.body()
        val refusal = when (body) {
            is ApiResponse -> if (body.ok) null else body.error ?: "请求失败"
            is AuthResponse -> if (body.ok) null else body.error ?: "请求失败"
            else -> null
        }
        when {
            !response.isSuccessful || body == null -> Result.failure(IOException(serverError(response) ?: "HTTP ${response.code()}"))
            refusal != null -> Result.failure(IOException(refusal))
            else -> Result.success(body)
        }
    } catch (e: CancellationException) {
        // Rethrown so cancelling the coroutine still stops the caller; caught by the clause below,
        // it would become an ordinary failed Result.
        throw e
    } catch (e: Exception) {
        // Anything else thrown, such as a connection error or a Gson parse error, becomes the
        // failure unchanged.
        Result.failure(e)
    }

    /** A refused request's reply may still carry the server's error. */
    private fun serverError(response: Response<*>): String? =
        runCatching { Gson().fromJson(response.errorBody()?.string(), ApiResponse::class.java)?.error }.getOrNull()
}
