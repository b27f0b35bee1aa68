/*
 * Holds a customer's due time, head image and phone, all as strings that default to empty.
 */
package com.taltezo.user.network.entity

data class Customer(val dueTime: String = "", val headImg: String = "", val phone: String = "")
