/*
 * Holds a single minimum amount, which defaults to zero.
 */
package com.taltezo.user.network.entity

data class CommonRed(val minAmount: Double = 0.0)
