/*
 * Holds a balance, a list of records and a total, each defaulting to zero or empty.
 */
package com.taltezo.user.network.entity

data class ReceiptData(
    val redBalance: Double = 0.0,
    val redRecord: List<RedRecord> = emptyList(),
    val totalRedMoney: Double = 0.0
)
