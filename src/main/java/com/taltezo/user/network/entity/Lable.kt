/*
 * Pairs a numeric id with a name, defaulting to 0 and an empty string.
 */
package com.taltezo.user.network.entity

data class Lable(
        val id: Int=0,
        val name: String=""
)
