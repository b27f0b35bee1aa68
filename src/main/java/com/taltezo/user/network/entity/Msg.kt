/*
 * Holds one message record; every property defaults to zero or an empty string.
 */
package com.taltezo.user.network.entity

data class Msg(
    val addTime:Long =0,
    val sendTime:Long=0,
    val content:String ="",
    val messageId:Int=0,
    val noticeId:Int=0,
    val title:String =""
)
