/*
 * Holds a minimum amount and a number, both defaulting to zero.
 */
package com.taltezo.user.network.entity

data class ExclusiveRed(val minAmount: Double = 0.0, val number: Int = 0)
