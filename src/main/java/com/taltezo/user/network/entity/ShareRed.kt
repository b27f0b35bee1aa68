/*
 * Holds the minimum amount for a share red packet, defaulting to zero.
 */
package com.taltezo.user.network.entity

data class ShareRed(val minAmount: Double = 0.0)
