/*
 * Holds one income entry; each field defaults to empty or zero when absent.
 */
package com.taltezo.user.network.entity

data class IncomeRecord(
        val addTime: String="",//添加时间
        val level: Int=0,
        val money: Double=0.0,//金额
        val orderName: String="",
        val phone: String=""
) {

}
