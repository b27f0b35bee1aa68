package com.taltezo.user.network.entity

data class WalletRecord(
        val addTime:Long = 0,
        val consumeType:Int = 0,
        val money:Double = 0.0,
        val state:Int = 0,
        val type:Int = 0
){
    // Display label for the consume type; types 1 and 2 also depend on the record type
    fun getTypeStr():String{
        // Consume types outside 1 to 5 give an empty label rather than failing.
        return when(consumeType){
            1 -> if(type == 1) "专车订单" else "消费赠送"
            2 -> if(type == 1) "包车订单" else "消费抵扣"
            3 -> "取消费用"
            4 -> "充值"
            5 -> "包车定金"
            else -> ""
        }
    }
}
