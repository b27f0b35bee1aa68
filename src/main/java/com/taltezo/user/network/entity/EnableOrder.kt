/*
 * Order row whose mutable isChecked flag, unlike its other fields, can change after creation.
 */
package com.taltezo.user.network.entity

data class EnableOrder(val addTime: Long = 0, val orderId: Int = 0, val payMoney: Double = 0.0, val type: Int = 0, var isChecked: Boolean = false)
