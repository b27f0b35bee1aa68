/*
 * Holds fee data tied to an orderId; all fields default to zero, with duration and money as
 * Double.
 */
package com.taltezo.user.network.entity

data class OrderCollectfee(val duration:Double =0.0,
                           val id:Int=0,
                           val money:Double =0.0,
                           val orderId:Int=0,
                           val type:Int=0
)
