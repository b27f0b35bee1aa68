/*
 * Groups income totals with the current record list, each defaulting to zero or empty.
 */
package com.taltezo.user.network.entity

data class IncomeData(
        val currentAmount: Double=0.0,
        val currentList: List<IncomeRecord> = emptyList(),
        val currentMoney: Double=0.0,
        val lastMoney: Double=0.0
)
