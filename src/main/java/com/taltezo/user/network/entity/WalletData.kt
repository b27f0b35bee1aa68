/*
 * Pairs a balance with a list of top-up amounts, defaulting to zero and empty.
 */
package com.taltezo.user.network.entity

data class WalletData(
    val balance:Double = 0.0,
    val topups:List<Double> = emptyList()
)
