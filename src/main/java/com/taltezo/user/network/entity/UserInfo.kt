/*
 * Holds a user's profile, contact and account values in one immutable data class, with equals,
 * hashCode and copy supplied by Kotlin.
 */
package com.taltezo.user.network.entity

/**
 * Every parameter has a default, so an instance can be built from any subset of fields; unset
 * numbers are zero and unset text is empty.
 */
data class UserInfo(
    val headImg:String = "",
    val isAuthentication:Int = 0,
    val gold:Int = 0,
    val birthday:Long = 0,
    val balance:Double = 0.0,
    val nickName:String = "",
    val industry:String = "",
    val urgencyName:String = "",
    val urgencyPhone:String = "",
    val job:String = "",
    val company:String = "",
    val platformPhone:String = "",
    val education:String = "",
    val signature:String = "",
    val sex:String = "",
    val phone:String = ""
)
