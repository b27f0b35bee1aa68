/*
 * Pairs a scope string with setScopeId; both default to empty or zero.
 */
package com.taltezo.user.network.entity

data class Range(
    val scope:String="",
    val setScopeId:Int=0
)
