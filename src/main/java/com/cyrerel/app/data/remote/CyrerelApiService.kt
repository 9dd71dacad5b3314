/*
 * Declares the client's HTTP calls for Retrofit as suspend functions, each returning a Retrofit
 * Response so callers can check the status before reading the parsed body. Reads go to GET
 * api/json.php, where an action query with a default value picks the server operation; login and
 * register post forms to index.php. Writes take one of two routes: api/post, which needs a
 * caller-supplied csrf_token and an XMLHttpRequest header, or api/app_post.php, which takes only
 * the form fields.
 */
package com.cyrerel.app.data.remote

import com.cyrerel.app.data.model.ApiResponse
import com.cyrerel.app.data.model.AuthResponse
import com.cyrerel.app.data.model.Category
import com.cyrerel.app.data.model.PostDetailResponse
import com.cyrerel.app.data.model.SearchResult
import com.cyrerel.app.data.model.TimelineResponse
import com.cyrerel.app.data.model.TrendingResponse
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Several methods put defaulted parameters before required ones, so later arguments must be passed
 * by name: getUserProfile("x") would set action to "x", not username.
 */
interface CyrerelApiService {

    // ─── Auth ───

    @FormUrlEncoded
    @Headers("X-Requested-With: com.cyrerel001.app")
    @POST("index.php?action=login&format=json")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<AuthResponse>

    /**
     * Uses the same fixed header and query format as login, adds a name field, and parses the
     * reply into the same AuthResponse.
     */
    @FormUrlEncoded
    @Headers("X-Requested-With: com.cyrerel001.app")
    @POST("index.php?action=register&format=json")
    suspend fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("name") name: String
    ): Response<AuthResponse>

    /**
     * Sends no form fields, so which session ends depends only on what the HTTP client attaches to
     * the request.
     */
    @POST("index.php?action=logout")
    suspend fun logout(): Response<ApiResponse>

    // ─── User / Auth profile ───

    @GET("api/json.php")
    suspend fun getCurrentUser(
        @Query("action") action: String = "me"
    ): Response<AuthResponse>

    /**
     * The token comes back in the generic ApiResponse; the api/post methods each need such a token
     * as an argument.
     */
    @GET("api/json.php")
    suspend fun getCsrfToken(
        @Query("action") action: String = "csrf"
    ): Response<ApiResponse>

    /**
     * Reuses the AuthResponse model of the me action but selects another user by the username
     * query.
     */
    @GET("api/json.php")
    suspend fun getUserProfile(
        @Query("action") action: String = "user",
        @Query("username") username: String
    ): Response<AuthResponse>

    // ─── Timeline ───

    @GET("api/json.php")
    suspend fun getTimeline(
        @Query("action") action: String = "home",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Response<TimelineResponse>

    /**
     * Same paging as getTimeline with action hot; getTrending sends that action without paging and
     * parses the reply as TrendingResponse instead.
     */
    @GET("api/json.php")
    suspend fun getHotPosts(
        @Query("action") action: String = "hot",
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20
    ): Response<TimelineResponse>

    // ─── Post detail ───

    @GET("api/json.php")
    suspend fun getPostDetail(
        @Query("t_id") postId: String
    ): Response<PostDetailResponse>

    /**
     * Adds action=comments to the same t_id as getPostDetail and maps the reply onto the same
     * PostDetailResponse.
     */
    @GET("api/json.php")
    suspend fun getComments(
        @Query("t_id") postId: String,
        @Query("action") action: String = "comments"
    ): Response<PostDetailResponse>

    // ─── Post actions (via api/post endpoint) ───

    @FormUrlEncoded
    @POST("api/post")
    suspend fun createPost(
        @Field("do") action: String = "create",
        @Field("title") title: String,
        @Field("content") content: String,
        @Field("csrf_token") csrfToken: String,
        @Header("X-Requested-With") xRequestedWith: String = "XMLHttpRequest"
    ): Response<ApiResponse>

    /**
     * The post id travels as a form string; X-Requested-With is a parameter, so a caller can
     * replace its XMLHttpRequest default.
     */
    @FormUrlEncoded
    @POST("api/post")
    suspend fun likePost(
        @Field("do") action: String = "like",
        @Field("post_id") postId: String,
        @Field("csrf_token") csrfToken: String,
        @Header("X-Requested-With") xRequestedWith: String = "XMLHttpRequest"
    ): Response<ApiResponse>

    @FormUrlEncoded
    @POST("api/post")
    suspend fun addComment(
        @Field("do") action: String = "comment",
        @Field("post_id") postId: String,
        @Field("content") content: String,
        @Field("csrf_token") csrfToken: String,
        @Header("X-Requested-With") xRequestedWith: String = "XMLHttpRequest"
    ): Response<ApiResponse>

    /**
     * Same fields as likePost; only the do value differs.
     */
    @FormUrlEncoded
    @POST("api/post")
    suspend fun deletePost(
        @Field("do") action: String = "delete",
        @Field("post_id") postId: String,
        @Field("csrf_token") csrfToken: String,
        @Header("X-Requested-With") xRequestedWith: String = "XMLHttpRequest"
    ): Response<ApiResponse>

    // ─── app_post endpoint (no CSRF token sent) ───

    @FormUrlEncoded
    @POST("api/app_post.php")
    suspend fun appCreatePost(
        @Field("do") action: String = "create",
        @Field("title") title: String,
        @Field("content") content: String
    ): Response<ApiResponse>

    /**
     * Needs only the post id; unlike likePost, no token or X-Requested-With header is sent.
     */
    @FormUrlEncoded
    @POST("api/app_post.php")
    suspend fun appLikePost(
        @Field("do") action: String = "like",
        @Field("post_id") postId: String
    ): Response<ApiResponse>

    /**
     * The app_post.php counterpart of deletePost, with the post id as its only required field.
     */
    @FormUrlEncoded
    @POST("api/app_post.php")
    suspend fun appDeletePost(
        @Field("do") action: String = "delete",
        @Field("post_id") postId: String
    ): Response<ApiResponse>

    // ─── Categories ───

    @GET("api/json.php")
    suspend fun getCategories(
        @Query("action") action: String = "categories"
    ): Response<Map<String, List<Category>>>

    // ─── Search ───

    @GET("api/json.php")
    suspend fun search(
        @Query("action") action: String = "search",
        @Query("q") query: String,
        @Query("page") page: Int = 1
    ): Response<SearchResult>

    // ─── Trending ───

    @GET("api/json.php")
    suspend fun getTrending(
        @Query("action") action: String = "hot"
    ): Response<TrendingResponse>
}
