/*
 * Holds login account fields; every property defaults to zero or an empty string.
 */
package com.taltezo.user.network.entity

data class LoginData(
        val isAuthentication:Int=0,
        val phone:String="",
        val headImg:String="" ,
        val nickName:String="",
        val password:String="",
        val userId:Int=0
)
