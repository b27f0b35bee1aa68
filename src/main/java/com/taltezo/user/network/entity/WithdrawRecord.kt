/*
 * Holds one withdrawal record with defaults for every field, and derives a display label and color
 * resource from state.
 */
package com.taltezo.user.network.entity

import com.taltezo.user.R

data class WithdrawRecord(
    val addTime: Long = 0,
    val bankNumber: String = "",
    val id: Int = 0,
    val money: Double = 0.0,
    val name: String = "",
    val remark: String = "无",
    val state: Int = 0,
    val type: Int = 0,
    val userId: Int = 0
) {
    val stateStr: String
        get() = when (state) {
            1 -> "处理中"
            2 -> "已提现"
            else -> "提现失败"
        }

    /**
     * Mirrors stateStr: the default state 0 takes the else branch and gets colorAccent.
     */
    val stateColor: Int
        get() = when (state) {
            1 -> R.color.colorTextPrimary
            2 -> R.color.textColor99
            else -> R.color.colorAccent
        }
}
