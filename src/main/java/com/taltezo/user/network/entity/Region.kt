/*
 * Holds one region: its city code, display name and numeric id.
 */
package com.taltezo.user.network.entity

data class Region(val citycode: String = "", val name : String = "", val id : Int = 0)
