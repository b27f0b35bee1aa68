/*
 * Holds one goods entry; every field defaults to empty or zero.
 */
package com.taltezo.user.network.entity

data class Goods(
    val coverImg:String="",
    val goodsId:Int=0,
    val link:String="",
    val name:String="",
    val price:Double=0.0
)
