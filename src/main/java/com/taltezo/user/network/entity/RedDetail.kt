/*
 * Groups an amount, time, user name and a list of detail items.
 */
package com.taltezo.user.network.entity

data class RedDetail(
    val addTime: String = "",
    val amount: Double = 0.0,
    val list: List<RedDetailItem> = emptyList(),
    val receiveAmount: Double?,
    val userName: String = ""
)
