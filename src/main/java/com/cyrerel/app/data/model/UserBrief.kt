/*
 * A smaller user record with only id, username and name, each defaulting to zero or empty.
 */
package com.cyrerel.app.data.model

data class UserBrief(
    val id: Long = 0,
    val username: String = "",
    val name: String = ""
)
