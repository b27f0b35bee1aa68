/*
 * Groups sent red packet records with their total amount and count.
 */
package com.taltezo.user.network.entity

data class SentData(val totalAmount: Double = 0.0, val redList: List<RedRecord> = emptyList(), val total: Int = 0)
