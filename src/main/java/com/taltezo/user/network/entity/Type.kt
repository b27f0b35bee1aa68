/*
 * Holds one selectable option; checked is a var so a list can toggle it in place.
 */
package com.taltezo.user.network.entity

data class Type(val id: Int = 0, val name: String = "", var checked: Boolean = false)
