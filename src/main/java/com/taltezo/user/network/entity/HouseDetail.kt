/*
 * Holds one house listing. Every field has a default, so an absent value becomes an empty string
 * or zero. The three status methods all switch on state in the same way: 1 maps to on-sale, 2 to
 * pending, and any other value, including the default 0, falls to stopped-sale.
 */
package com.taltezo.user.network.entity

import com.taltezo.user.R

data class HouseDetail(
        val property: String="",//小区
        val address: String="",//地址
        val companyName: String="",
        val config: String="",//公寓配置
        val education: String="",//教育配套
        val houseType: String="",
        val imgs: String="",//公寓图片
        val isVip: Int=0,
        val lat: Double=0.0,
        val lon: Double=0.0,
        val name: String="",//名字
        val price: Double=0.0,
        val region: String="",
        val state: Int=0,//1在售 2待售 其他停售
        val traffic: String="",//交通配套
        val vipPhone: String=""
) {
    fun getStatusStr(): String {
        return when (state) {
            1->"在售"
            2->"待售"
            else ->"停售"
        }
    }

    /**
     * Returns a color resource id, not a resolved color value, so callers must look it up through
     * resources before applying it.
     */
    fun getStatusColor(): Int {
        return when (state) {
            1->R.color.colorPrimary
            2->R.color.colorOrangeRed
            else ->R.color.disableColor
        }
    }

    /**
     * Returns a drawable resource id whose tint tracks the status color.
     */
    fun getStatusBG(): Int {
        return when (state) {
            1->R.drawable.bg_alpha_blue_2dp
            2->R.drawable.bg_alpha_red_2dp
            else ->R.drawable.bg_alpha_disable_2dp
        }
    }
}
