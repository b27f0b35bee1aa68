/*
 * One earning record: time, money amount, and integer codes for isIncome and type.
 */
package com.taltezo.user.network.entity

data class Earning(val addTime: String = "", val isIncome: Int = 0, val money: Double = 0.0, val type: Int = 0)
