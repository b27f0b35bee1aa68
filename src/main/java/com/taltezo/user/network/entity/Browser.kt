/*
 * Holds one browse entry's times and the viewer's wxName and wxHead.
 */
package com.taltezo.user.network.entity

data class Browser(
    val addTime: String = "",
    val time: Int = 0,
    val totalTime: Int = 0,
    val userBrowse: Int = 0,
    val wxHead: String = "",
    val wxName: String = ""
)
