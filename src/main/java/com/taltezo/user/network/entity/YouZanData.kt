/*
 * Pairs a goods list with an isVip flag, defaulting to empty and zero.
 */
package com.taltezo.user.network.entity

data class YouZanData(
    val goodsList: List<Goods> = emptyList(),
    val isVip: Int = 0
)
