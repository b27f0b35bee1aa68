package com.taltezo.user.utils.pay

import com.google.gson.annotations.SerializedName

/**
 * What the server returns to start a third-party payment: orderInfo for Alipay, the other fields
 * for a WeChat PayReq.
 */
data class PayInfo(
    val orderInfo: String = "",
    val appid: String = "",
    val partnerid: String = "",
    val prepayid: String = "",
    @SerializedName("package")
    val packageValue: String = "",
    val noncestr: String = "",
    val timestamp: String = "",
    val sign: String = ""
)
