/*
 * Access totals and Browser entries for one house, all with defaults.
 */
package com.taltezo.user.network.entity

data class BrowseRecord(
    val accessNum: Int = 0,
    val accessRen: Int = 0,
    val browseList: List<Browser> = listOf(),
    val houseId: Int = 0,
    val name: String = ""
)
