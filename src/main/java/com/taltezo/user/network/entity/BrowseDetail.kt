/*
 * Browse totals and Browser entries for one item, all with defaults.
 */
package com.taltezo.user.network.entity

data class BrowseDetail(
    val browseNum: Int = 0,
    val browseRen: Int = 0,
    val browseList: List<Browser> = listOf(),
    val id: Int = 0,
    val coverImg: String = "",
    val name: String = "",
)
