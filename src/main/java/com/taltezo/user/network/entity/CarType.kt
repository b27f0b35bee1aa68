/*
 * One car type entry; only orderMoney is nullable, defaulting to null.
 */
package com.taltezo.user.network.entity

data class CarType(
    val brandImg: String = "",
    val carBrandId: Int = 0,
    val name: String = "",
    val orderMoney: Double? = null,
    val seatNum: Int = 0
)
