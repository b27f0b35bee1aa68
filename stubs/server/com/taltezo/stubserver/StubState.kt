// Replacement for the app's server (its backend cannot be had here): the in-memory state, seeded from stubserver-seed.json.
package com.taltezo.stubserver

import com.google.gson.JsonObject
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Random
import kotlin.math.asin
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A refused request: answered with code 1 and this message. */
class Fail(msg: String) : Exception(msg)

// Order.state texts as the app's Order.statusStr names them
val STATES = listOf("", "待设置价格", "待支付定金", "等待应答", "等待接驾", "等待接驾", "等待上车", "服务中", "待支付", "待评价", "已完成", "已取消", "取消待支付")

class User(var userId: Int = 0, var phone: String = "", var password: String = "", var nickName: String = "", var headImg: String = "",
           var balance: Double = 0.0, var gold: Int = 0, var isAuthentication: Int = 1) {
    var sex = ""; var industry = ""; var job = ""; var company = ""; var education = ""; var signature = ""; var birthday = 0L
    var urgencyName = ""; var urgencyPhone = ""; var urgencyType = ""; var platformPhone = ""
    @Transient var wxId = ""
    @Transient var qqId = ""
}

class Order(val orderId: Int, @Transient val userId: Int, val type: Int, @Transient val carBrandId: Int, val startLon: Double, val startLat: Double,
            val endLon: Double, val endLat: Double, val startName: String, val endName: String, val rideTime: Long, val dateType: Int,
            val number: Int, @Transient val chargeMode: Int, val estimateDistance: Double, val estimateTime: Int) {
    val addTime = System.currentTimeMillis()
    var state = 0; var orderMoney = 0.0; var earnestMoney = 0.0; var serverTime = 0L
    var driverName = ""; var driverPhone = ""; var driverHead = ""; var plateNumber = ""; var brandName = ""; var carColor = ""
    var score = 0.0; var receiveNumber = 0; var driverLat = 0.0; var driverLon = 0.0
    var arriveTime = 0L; var endTime = 0L; var serviceTime = 0; var serviceDistance = 0.0
    var driverScore = 0; var carScore = 0; var content = ""
    var orderCollectfeeList = listOf<Fee>()
    @Transient var startTime = 0L
    @Transient var paidMoney = 0.0
    @Transient var depositPaid = false
    @Transient var invoiced = false
    @Transient var cancelReason = ""

    fun need(vararg states: Int) = also { if (state !in states) throw Fail("订单当前状态为“${STATES[state]}”，无法操作") }
}

// Fare item types: 1 起步价 (duration = km included), 2 里程费 (km), 3 时长费 (minutes), 4 包车费 (hours or km), 5 已付定金
class Fee(val id: Int, val orderId: Int, val type: Int, val money: Double, val duration: Double)

class Msg(@Transient val userId: Int, val messageId: Int, val title: String, val content: String) {
    val addTime = System.currentTimeMillis()
    @Transient var read = false
}

// type 1 money, 2 gold; consumeType as the app's WalletRecord.getTypeStr names it; state 1 out, 2 in
class WalletRecord(@Transient val userId: Int, val type: Int, val consumeType: Int, val money: Double, val state: Int) {
    val addTime = System.currentTimeMillis()
}

class WithdrawRecord(val id: Int, val userId: Int, val type: Int, val money: Double, val name: String, val bankNumber: String) {
    val addTime = System.currentTimeMillis(); val state = 1; val remark = "无"
}

class TicketRecord(@Transient val userId: Int, val type: Int, val money: Double, val content: String, @Transient val form: Map<String, String>) {
    val addTime = System.currentTimeMillis(); val state = 1
}

class CarFare(val carBrandId: Int = 0, val name: String = "", val brandImg: String = "", val seatNum: Int = 0, val startFare: Double = 0.0,
              val startKm: Double = 0.0, val perKm: Double = 0.0, val perMinute: Double = 0.0, val hourPrice: Double = 0.0, val bcPerKm: Double = 0.0)

class Driver(val driverId: Int = 0, val carBrandId: Int = 0, val name: String = "", val phone: String = "", val head: String = "",
             val plateNumber: String = "", val brandName: String = "", val carColor: String = "", val score: Double = 0.0,
             val receiveNumber: Int = 0, val lat: Double = 0.0, val lon: Double = 0.0)

class Region(val id: Int = 0, val parentId: Int = 0, val name: String = "", val code: String = "", val citycode: String = "", val english: String = "")
class Label(val id: Int = 0, val name: String = "")
class Page(val title: String = "", val text: String = "")
class Notice(val noticeId: Int = 0, val title: String = "", val text: String = "", val sendTime: Long = 0)

class Seed(val config: JsonObject = JsonObject(), val version: JsonObject = JsonObject(), val carTypes: List<CarFare> = listOf(),
           val drivers: List<Driver> = listOf(), val labels: List<Label> = listOf(), val regions: List<Region> = listOf(),
           val agreements: Map<String, Page> = mapOf(), val notices: List<Notice> = listOf(), val users: List<User> = listOf())

fun round2(x: Double) = Math.round(x * 100) / 100.0

fun md5(s: String): String = BigInteger(1, MessageDigest.getInstance("MD5").digest(s.toByteArray())).toString(16).padStart(32, '0')

fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val a = sin(Math.toRadians(lat2 - lat1) / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(Math.toRadians(lon2 - lon1) / 2).pow(2)
    return 6371.0 * 2 * asin(sqrt(a))
}

fun parseTime(t: String): Long = t.toLongOrNull() ?: listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm")
        .firstNotNullOfOrNull { runCatching { SimpleDateFormat(it).parse(t).time }.getOrNull() } ?: throw Fail("用车时间格式错误")

class StubState(val seed: Seed, val host: String, private val push: (userId: Int, method: String, order: Order) -> Unit) {
    val users = seed.users.toMutableList()
    val orders = mutableListOf<Order>()
    val messages = mutableListOf<Msg>()
    val records = mutableListOf<WalletRecord>()
    val withdrawals = mutableListOf<WithdrawRecord>()
    val invoices = mutableListOf<TicketRecord>()
    val hiddenNotices = mutableSetOf<String>()              // "userId/noticeId" deleted by that user
    val smsCodes = mutableMapOf<String, String>()           // "phone/type" -> code
    val verified = mutableSetOf<String>()                   // "phone/type" passed sms/validateSms
    val authentications = mutableMapOf<Int, Map<String, String>>()
    val evaluations = mutableListOf<Map<String, String>>()
    val complaints = mutableListOf<Map<String, String>>()
    val feedback = mutableListOf<Map<String, String>>()
    val applications = mutableListOf<Map<String, String>>() // driver recruitment
    val failNext = mutableSetOf<String>()                   // api paths whose next call is refused
    private val random = Random()
    private var lastId = 1000

    init {
        users.forEach { it.platformPhone = cfg("platformPhone").asString }
    }

    fun nextId() = ++lastId
    fun cfg(key: String) = seed.config[key] ?: throw IllegalStateException("seed config lacks $key")
    fun user(id: Int) = users.find { it.userId == id } ?: throw Fail("用户不存在")
    fun order(id: Int) = orders.find { it.orderId == id } ?: throw Fail("订单不存在")
    fun car(id: Int) = seed.carTypes.find { it.carBrandId == id } ?: throw Fail("车型不存在")

    fun addUser(phone: String) = User(nextId(), phone).also {
        it.platformPhone = cfg("platformPhone").asString
        users += it
        message(it.userId, "欢迎加入", "注册成功，祝您出行愉快！")
    }

    fun message(userId: Int, title: String, content: String) {
        messages += Msg(userId, nextId(), title, content)
    }

    fun record(userId: Int, type: Int, consumeType: Int, money: Double, out: Boolean) {
        if (money > 0) records += WalletRecord(userId, type, consumeType, round2(money), if (out) 1 else 2)
    }

    fun charge(u: User, money: Double) {
        if (u.balance < money - 0.001) throw Fail("余额不足，请先充值")
        u.balance = round2(u.balance - money)
    }

    fun sendSms(phone: String, type: Int) {
        val code = "%06d".format(random.nextInt(1000000))
        smsCodes["$phone/$type"] = code
        println("[stub-server] 短信验证码 phone=$phone type=$type code=$code")
    }

    fun checkSms(phone: String, type: Int, code: String) {
        if (smsCodes["$phone/$type"] != code) throw Fail("验证码错误")
        smsCodes.remove("$phone/$type")
    }

    /** Moves the order, leaves the user a message and pushes the order to the user's trip sockets. */
    fun setState(o: Order, state: Int) {
        o.state = state
        message(o.userId, "订单状态更新", "您从${o.startName}到${o.endName}的订单：${STATES[state]}")
        push(o.userId, when (state) { 2 -> "onPriceSeted"; 4, 5 -> "onResponse"; in 6..10 -> "onPriceRefresh"; 11, 12 -> "onCancel"; else -> "onWaitingResponse" }, o)
    }

    fun minutes(km: Double) = ceil(km / cfg("speedKmh").asDouble * 60).toInt()
    fun fare(c: CarFare, km: Double, min: Int) = round2(c.startFare + max(0.0, km - c.startKm) * c.perKm + min * c.perMinute)
    fun charterHours(min: Int) = max(cfg("charterMinHours").asInt, ceil(min / 60.0).toInt())
    fun charterKm(km: Double) = max(cfg("charterMinKm").asDouble, km)
    fun charterFare(c: CarFare, km: Double, min: Int, mode: Int) = round2(if (mode == 1) charterHours(min) * c.hourPrice else charterKm(km) * c.bcPerKm)

    /** 0 before a driver accepted, the seed's fee after; refused once the trip started. */
    fun cancelFee(o: Order) = when (o.state) {
        in 1..3 -> 0.0
        in 4..6 -> cfg("cancelFee").asDouble
        else -> throw Fail("订单当前状态为“${STATES[o.state]}”，无法取消")
    }

    fun cancel(o: Order, fee: Double) {
        if (o.type == 2 && o.depositPaid) {
            // the fee comes out of the deposit, the rest goes back to the balance
            val refund = round2(max(0.0, o.earnestMoney - fee))
            user(o.userId).balance = round2(user(o.userId).balance + refund)
            record(o.userId, 1, 5, refund, false)
            o.paidMoney = round2(o.paidMoney - refund)
            o.orderMoney = min(fee, o.earnestMoney)
            setState(o, 11)
        } else {
            o.orderMoney = fee
            setState(o, if (fee > 0) 12 else 11)
        }
    }

    fun accept(o: Order) {
        val d = seed.drivers.firstOrNull { it.carBrandId == o.carBrandId } ?: seed.drivers.first()
        o.driverName = d.name; o.driverPhone = d.phone; o.driverHead = d.head; o.plateNumber = d.plateNumber
        o.brandName = d.brandName; o.carColor = d.carColor; o.score = d.score; o.receiveNumber = d.receiveNumber
        o.driverLat = d.lat; o.driverLon = d.lon
    }

    /** Ends the trip with a total fare (default: the special fare for its distance and time, or the charter price set). */
    fun finish(o: Order, money: Double?) {
        val now = System.currentTimeMillis()
        val km = o.estimateDistance
        val mins = max(1, ((now - o.startTime) / 60000).toInt())
        val c = car(o.carBrandId)
        o.serviceDistance = km; o.serviceTime = mins; o.endTime = now
        val total = round2(money ?: if (o.type == 1) fare(c, km, mins) else o.orderMoney)
        if (o.type == 1) {
            val base = min(total, c.startFare)
            val mileage = round2(min(total - base, max(0.0, km - c.startKm) * c.perKm))
            o.orderCollectfeeList = listOf(Fee(nextId(), o.orderId, 1, base, c.startKm), Fee(nextId(), o.orderId, 2, mileage, km),
                    Fee(nextId(), o.orderId, 3, round2(total - base - mileage), mins.toDouble()))
            o.orderMoney = total
        } else {
            val duration = if (o.chargeMode == 1) charterHours(mins).toDouble() else charterKm(km)
            o.orderCollectfeeList = listOf(Fee(nextId(), o.orderId, 4, total, duration), Fee(nextId(), o.orderId, 5, o.earnestMoney, 0.0))
            o.orderMoney = round2(max(0.0, total - o.earnestMoney))
        }
    }

    fun invoicable(userId: Int) = orders.filter { it.userId == userId && it.state in 9..10 && it.paidMoney > 0 && !it.invoiced }

    /** What getOrderPayInfo & co. hand to the WeChat/Alipay SDKs; nothing completes the payment here. */
    fun payInfo(payType: Int, money: Double, subject: String): Map<String, String> {
        if (payType != 1 && payType != 2) throw Fail("不支持的支付方式")
        if (money <= 0) throw Fail("支付金额须大于0")
        val no = "T${System.currentTimeMillis()}${nextId()}"
        val wx = sortedMapOf("appid" to cfg("wxAppId").asString, "partnerid" to cfg("wxPartnerId").asString, "prepayid" to "wx$no",
                "package" to "Sign=WXPay", "noncestr" to md5(no).take(16), "timestamp" to "${System.currentTimeMillis() / 1000}")
        val orderInfo = "out_trade_no=$no&subject=$subject&total_amount=${"%.2f".format(money)}"
        return wx + mapOf("sign" to md5(wx.entries.joinToString("&")).uppercase(), "orderInfo" to "$orderInfo&sign=${md5(orderInfo)}")
    }

    /** The fare rules shown below agreement pages 2, 3 and 4. */
    fun rules(type: String) = when (type) {
        "2" -> seed.carTypes.joinToString("") { "<p>${it.name}：起步价${it.startFare}元（含${it.startKm}公里），超出后每公里${it.perKm}元，另计时长费每分钟${it.perMinute}元</p>" }
        "3" -> seed.carTypes.joinToString("") { "<p>${it.name}（${it.seatNum}座）：按时间每小时${it.hourPrice}元（至少${cfg("charterMinHours")}小时），按里程每公里${it.bcPerKm}元（至少${cfg("charterMinKm")}公里）</p>" }
        "4" -> "<p>司机接单后取消订单收取${cfg("cancelFee")}元服务费。</p>"
        else -> ""
    }
}
