/*
 * Holds one account balance entry.
 */
package com.taltezo.user.network.entity

data class BalanceRecord(
    val addTime: String = "",
    val isIncome: Int = 0,
    val money: Double = 0.0,
    val type: Int = 0
) {

    /**
     * type 1 gives 充值; otherwise isIncome 1 gives 红包退款 and any other value gives 发布红包.
     */
    fun getTypeStr(): String {
        return if (type == 1) {
            "充值"
        } else {
            if (isIncome == 1) {
                "红包退款"
            } else {
                "发布红包"
            }
        }
    }
}
