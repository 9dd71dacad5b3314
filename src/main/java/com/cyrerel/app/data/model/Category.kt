/*
 * Category record whose empty-string defaults cover fields missing from JSON.
 */
package com.cyrerel.app.data.model

data class Category(
    val id: String = "",
    val name: String = "",
    val slug: String = ""
)
