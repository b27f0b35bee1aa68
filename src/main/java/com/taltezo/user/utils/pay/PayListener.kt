/*
 * Receives a payment's outcome: PayUtil calls onPaySuccess when paid and onPayCancel for every
 * other result.
 */
package com.taltezo.user.utils.pay

interface PayListener {
    fun onPaySuccess()
    fun onPayCancel()
}
