/*
 * Pairs one post with its comment list; both default to null.
 */
package com.cyrerel.app.data.model

data class PostDetailResponse(
    val post: Post? = null,
    val comments: List<Comment>? = null
)
