/*
 * Holds one sent red packet record. Every field has a default, so a response that omits a field
 * still builds an object. typeStr turns the type code into a display label.
 */
package com.taltezo.user.network.entity

/**
 *    Desc   : 发送红包记录
 */
data class RedRecord(val addTime: String = "",
                          val money: Double = 0.0,
                          val amount: Double = 0.0,
                          val redpacketId: Int = 0,
                          val type: Int = 0,
                          val userName: String = "") {
    /**
     * Computed on each read with no caching: types 1 and 2 get their own labels, while 0 and any
     * other value fall to the ordinary label.
     */
    val typeStr: String
    get() {
        return when (type) {
            1 -> "专享红包"
            2 -> "分享红包"
            else -> "普通红包"
        }
    }
}
