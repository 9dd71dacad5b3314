/*
 * Generic Gson-parsed server reply; every field has a default, so missing JSON keys yield ok=false
 * and nulls.
 */
package com.cyrerel.app.data.model

import com.google.gson.annotations.SerializedName

data class ApiResponse(
    val ok: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val id: String? = null,
    @SerializedName("like_count") val likeCount: Int? = null,
    val liked: Boolean? = null
)
