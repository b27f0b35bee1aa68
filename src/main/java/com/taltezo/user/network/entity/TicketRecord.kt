/*
 * Holds one invoice record. Here addTime is a Long, not a String as in RedRecord, and stateStr
 * maps state to a label.
 */
package com.taltezo.user.network.entity

/**
 *    Desc   : 开票记录
 */
data class TicketRecord(val addTime: Long = 0L, val content: String = "", val money: Double = 0.0, val state: Int = 0, val type: Int = 0) {
    /**
     * Recomputed on each read, so the default state 0 shows the failed label.
     */
    val stateStr: String
    get() {
        // 1 pending, 2 issued, anything else failed.
        return when (state) {
            1 -> "待开票"
            2 -> "已开具"
            else -> "开票失败"
        }
    }
}
