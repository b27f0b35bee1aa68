/*
 * Holds one ride order's trip, driver, vehicle, fee and status values, with every field defaulted
 * so that an absent value becomes zero, an empty string or an empty list. The statusStr getter
 * turns the numeric state code into display text each time it is read.
 */
package com.taltezo.user.network.entity

/**
 * Being a data class, equals, hashCode, toString and copy cover only the constructor fields.
 */
data class Order(
    // 到达时间
    val arriveTime: Long = 0L,
    // 添加时间
    val addTime: Long = 0L,
    // 汽车品牌
    val brandName: String = "",
    // 车颜色
    val carColor: String = "",
    // 车评分
    val carScore: Int = 0,
    val dateType: Int = 0,
    val number: Int = 0,
    // 司机头像
    val driverHead: String = "",
    // 内容
    val content: String = "",
    // 司机纬度
    val driverLat: Double = 0.0,
    // 司机经度
    val driverLon: Double = 0.0,
    // 司机名字
    val driverName: String = "",
    // 司机手机
    val driverPhone: String = "",
    // 司机评分
    val driverScore: Int = 0,
    // 定金金额
    val earnestMoney: Double = 0.0,
    // 结束纬度
    val endLat: Double = 0.0,
    // 结束经度
    val endLon: Double = 0.0,
    // 结束地址
    val endName: String = "",
    // 结束时间
    val endTime: Long = 0L,
    // 费用
    val orderCollectfeeList: List<OrderCollectfee> = emptyList(),
    // id
    val orderId: Int = 0,
    // 预估公里
    val estimateDistance: Double = 0.0,
    // 服务时长
    val serviceTime: Int = 0,
    // 服务公里
    val serviceDistance: Double = 0.0,
    // 预估时长
    val estimateTime: Int = 0,
    // 订单金额
    val orderMoney: Double = 0.0,
    // 车牌号
    val plateNumber: String = "",
    val receiveNumber: Int = 0,
    // 用车时间
    val rideTime: Long = 0L,
    // 评分
    val score: Double = 0.0,
    // 服务器时间
    val serverTime: Long = 0L,
    // 出发纬度
    val startLat: Double = 0.0,
    // 出发经度
    val startLon: Double = 0.0,
    // 出发地址
    val startName: String = "",
    // 订单状态，文字见 statusStr
    val state: Int = 0,
    val type: Int = 0
) {

    /**
     * Computed on every access and never stored, so it always follows the current state.
     */
    val statusStr: String
        get() {
            // Any code outside 1 to 12, including the default 0, yields an empty string.
            return when (state) {
                1 -> "待设置价格"
                2 -> "待支付定金"
                3 -> "等待应答"
                // Codes 4 and 5 share one label, so the text alone cannot tell them apart.
                4, 5 -> "等待接驾"
                6 -> "等待上车"
                7 -> "服务中"
                8 -> "待支付"
                9 -> "待评价"
                10 -> "已完成"
                11 -> "已取消"
                12 -> "取消待支付"
                else -> ""
            }
        }

}
