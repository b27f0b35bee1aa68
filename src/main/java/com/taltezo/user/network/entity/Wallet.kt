/*
 * Pairs a balance with a list of Earning entries, defaulting to zero and empty.
 */
package com.taltezo.user.network.entity

data class Wallet(
        val balance:Double = 0.0,
        val earningList:List<Earning> = emptyList()
)
