// Replacement for the app's server: the route table, one handler per path under /api/ (the app) and /control/ (the driver's side).
package com.taltezo.stubserver

import com.google.gson.JsonObject
import kotlin.math.abs
import kotlin.math.max

typealias Form = Map<String, String>
typealias Handler = (Form, StubState) -> Any?

fun Form.str(k: String) = this[k]?.trim()?.takeIf { it.isNotEmpty() } ?: throw Fail("缺少参数$k")
fun Form.opt(k: String) = this[k]?.trim() ?: ""
fun Form.int(k: String) = str(k).toIntOrNull() ?: throw Fail("参数${k}格式错误")
fun Form.dbl(k: String) = str(k).toDoubleOrNull()?.takeIf { it.isFinite() } ?: throw Fail("参数${k}格式错误")
fun Form.intOrNull(k: String) = if (opt(k).isEmpty()) null else int(k)
fun Form.dblOrNull(k: String) = if (opt(k).isEmpty()) null else dbl(k)
fun Form.phone(k: String = "phone") = str(k).also { if (!Regex("1\\d{10}").matches(it)) throw Fail("手机号格式错误") }
fun Form.idCard(k: String) = str(k).also { if (!Regex("\\d{15}|\\d{17}[\\dXx]").matches(it)) throw Fail("身份证号格式错误") }
fun Form.same(k: String, money: Double) { if (abs(dbl(k) - money) > 0.005) throw Fail("金额已变更，请刷新后重试") }
fun Form.distance() = haversineKm(dbl("startLat"), dbl("startLon"), dbl("endLat"), dbl("endLon"))

fun <T> List<T>.page(f: Form): List<T> {
    val current = f.int("current")
    val size = f.int("size")
    if (current < 1 || size < 1) throw Fail("分页参数错误")
    return drop((current - 1) * size).take(size)
}

private val RUNNING = (1..8) + 12
private val UNPAID = listOf(2, 8, 12)
private val PROFILE = listOf("headImg", "nickName", "sex", "industry", "job", "company", "education", "signature")

private fun CarFare.quote(money: Double?) = mapOf("carBrandId" to carBrandId, "name" to name, "brandImg" to brandImg, "seatNum" to seatNum, "orderMoney" to money)

private fun StubState.owned(f: Form) = order(f.int("orderId")).also { if (it.userId != f.int("userId")) throw Fail("无权操作该订单") }

private fun login(f: Form, s: StubState): User {
    val phone = f.phone()
    val user = s.users.find { it.phone == phone }
    return when (f.int("type")) {
        1 -> if (s.verified.remove("$phone/1")) user ?: s.addUser(phone) else throw Fail("请先获取并验证短信验证码")
        2 -> {
            if (user == null) throw Fail("该手机号尚未注册，请使用验证码登录")
            if (user.password.isEmpty()) throw Fail("尚未设置密码，请使用验证码登录")
            if (!user.password.equals(f.str("password"), true)) throw Fail("密码错误")
            user
        }
        else -> throw Fail("登录方式错误")
    }
}

private fun thirdLogin(f: Form, s: StubState): User {
    val type = f.int("type")
    if (type != 1 && type != 2) throw Fail("登录方式错误")
    val id = f.str(if (type == 1) "wxId" else "qqId")
    return s.users.find { if (type == 1) it.wxId == id else it.qqId == id } ?: s.addUser("").apply {
        if (type == 1) wxId = id else qqId = id
        nickName = f.opt("name")
        headImg = f.opt("headImg")
    }
}

private fun sendOrder(f: Form, s: StubState): Any {
    val u = s.user(f.int("userId"))
    val type = f.int("type")
    if (type != 1 && type != 2) throw Fail("订单类型错误")
    val car = s.car(f.int("carBrandId"))
    val dateType = f.int("dateType")
    if (dateType != 1 && dateType != 2) throw Fail("用车类型错误")
    val number = f.int("number")
    val mode = f.int("chargeMode")
    if (type == 2 && number !in 1..car.seatNum) throw Fail("出行人数超出该车型座位数")
    if (type == 2 && mode != 1 && mode != 2) throw Fail("请选择计费方式")
    val km = Math.round(f.distance() * 10) / 10.0
    val o = Order(s.nextId(), u.userId, type, car.carBrandId, f.dbl("startLon"), f.dbl("startLat"), f.dbl("endLon"), f.dbl("endLat"),
            f.str("startName"), f.str("endName"), parseTime(f.str("rideTime")), dateType, if (type == 2) number else 0, mode, km, s.minutes(km))
    s.orders += o
    s.setState(o, if (type == 1) 3 else 1)
    return mapOf("orderId" to o.orderId)
}

private fun payOrderByBalance(f: Form, s: StubState): Any? {
    val o = s.order(f.int("orderId")).need(8)
    val u = s.user(o.userId)
    val gold = f.int("gold")
    if (gold < 0) throw Fail("金币数量错误")
    if (gold > u.gold) throw Fail("金币不足")
    val pay = round2(max(0.0, o.orderMoney - gold * s.cfg("goldValue").asDouble))
    s.charge(u, pay)
    u.gold -= gold
    s.record(u.userId, 1, o.type, pay, true)
    s.record(u.userId, 2, 2, gold.toDouble(), true)
    val award = (pay * s.cfg("goldPerYuan").asDouble).toInt()
    u.gold += award
    s.record(u.userId, 2, 1, award.toDouble(), false)
    o.paidMoney = round2(o.paidMoney + pay)
    s.setState(o, 9)
    return mapOf("payMoney" to pay, "gold" to gold)
}

private fun invoice(f: Form, s: StubState): Any {
    val uid = s.user(f.int("userId")).userId
    val ids = f.str("orderIds").split(",").filter { it.isNotBlank() }.map { it.trim().toIntOrNull() ?: throw Fail("订单编号错误") }.toSet()
    if (ids.isEmpty()) throw Fail("请选择开票订单")
    val list = s.invoicable(uid).filter { it.orderId in ids }
    if (list.size != ids.size) throw Fail("所选订单中有不可开票的订单")
    val money = round2(list.sumOf { it.paidMoney })
    f.same("money", money)
    val type = f.int("type")
    if (type != 1 && type != 2) throw Fail("发票类型错误")
    f.str("riseName")
    list.forEach { it.invoiced = true }
    s.invoices += TicketRecord(uid, type, money, f.opt("content"), f)
    return mapOf("money" to money)
}

val apiRoutes: Map<String, Handler> = mapOf(
    "sms/getSmsCode" to { f, s -> s.sendSms(f.phone(), f.int("type")); null },
    "sms/validateSms" to { f, s -> val p = f.phone(); val t = f.int("type"); s.checkSms(p, t, f.str("code")); s.verified += "$p/$t"; null },
    "user/userLogin" to ::login,
    "user/loginThird" to ::thirdLogin,
    "userCenter/updatePwd" to { f, s ->
        val pwd = f.str("password")
        if (!Regex("[0-9a-fA-F]{32}").matches(pwd)) throw Fail("密码格式错误")
        s.user(f.int("userId")).password = pwd; null
    },
    "userCenter/updatePhone" to { f, s ->
        val u = s.user(f.int("userId")); val p = f.phone()
        if (s.users.any { it.phone == p && it !== u }) throw Fail("该手机号已被其他账号使用")
        u.phone = p; mapOf("phone" to p)
    },
    "userCenter/getUserInfoById" to { f, s -> s.user(f.int("userId")) },
    "userCenter/updateUserInfo" to { f, s ->
        val u = s.user(f.int("userId"))
        PROFILE.forEach { k -> f[k]?.let { User::class.java.getDeclaredField(k).apply { isAccessible = true }.set(u, it.trim()) } }
        f["birthday"]?.let { u.birthday = it.toLongOrNull() ?: throw Fail("生日格式错误") }; null
    },
    "userCenter/getMyOrderList" to { f, s ->
        val uid = s.user(f.int("userId")).userId
        val unpaid = when (f.int("type")) { 1 -> false; 2 -> true; else -> throw Fail("订单类型错误") }
        s.orders.filter { it.userId == uid && (!unpaid || it.state in UNPAID) }.asReversed().page(f)
    },
    "order/getHomePageConfig" to { _, s -> listOf("callPolce", "zReserveTime", "bReserveTime").associateWith { s.cfg(it) } },
    "order/costCalculation" to { f, s -> val km = f.distance(); s.seed.carTypes.map { it.quote(s.fare(it, km, s.minutes(km))) } },
    "order/bcCostCalculation" to { f, s ->
        val km = f.distance(); val n = f.intOrNull("number"); val mode = f.intOrNull("chargeMode")
        if (n != null && n < 1) throw Fail("出行人数错误")
        if (mode != null && mode != 1 && mode != 2) throw Fail("计费方式错误")
        s.seed.carTypes.filter { n == null || it.seatNum >= n }.map { it.quote(mode?.let { m -> s.charterFare(it, km, s.minutes(km), m) }) }
    },
    "order/getCityList" to { _, s -> val top = s.seed.regions.filter { it.parentId == 0 }.map { it.id }; s.seed.regions.filter { it.parentId in top } },
    "userCenter/getRegionList" to { f, s -> val id = f.int("regionId"); s.seed.regions.filter { it.parentId == id } },
    "order/getLabelList" to { _, s -> s.seed.labels },
    "order/sendOrder" to ::sendOrder,
    "order/userOrderIng" to { f, s -> val uid = s.user(f.int("userId")).userId; s.orders.lastOrNull { it.userId == uid && it.state in RUNNING } ?: JsonObject() },
    "userCenter/getOrderInfoById" to { f, s -> s.order(f.int("orderId")).apply { serverTime = System.currentTimeMillis() } },
    "order/getCancelMoney" to { f, s -> mapOf("cancelMoney" to s.cancelFee(s.order(f.int("orderId")))) },
    "order/cancelOrder" to { f, s ->
        val o = s.order(f.int("orderId")); val fee = s.cancelFee(o)
        f.same("cancelMoney", fee)
        o.cancelReason = f.str("cancelReason") + " " + f.opt("cancelContent")
        s.cancel(o, fee); mapOf("cancelMoney" to fee)
    },
    "pay/getOrderPayInfo" to { f, s ->
        val o = s.order(f.int("orderId")).need(8); val gold = f.int("gold")
        if (gold < 0 || gold > s.user(o.userId).gold) throw Fail("金币不足")
        s.payInfo(f.int("payType"), round2(o.orderMoney - gold * s.cfg("goldValue").asDouble), "订单${o.orderId}车费")
    },
    "pay/payOrderByBalance" to ::payOrderByBalance,
    "order/evaluateOrder" to { f, s ->
        val o = s.order(f.int("orderId")).need(9); val d = f.int("driverScore"); val c = f.int("carScore")
        if (d !in 1..5 || c !in 1..5) throw Fail("请为司机和车辆评分")
        o.driverScore = d; o.carScore = c; o.content = f.opt("content")
        s.evaluations += f; s.setState(o, 10); null
    },
    "public/feedback" to { f, s -> s.user(f.int("objId")); f.str("content"); s.feedback += f; null },
    "public/getVersion" to { f, s ->
        f.int("type"); val v = s.seed.version["versions"].asString
        mapOf("versions" to v, "note" to s.seed.version["note"].asString, "url" to "${s.host}/files/taltezo-user-$v.apk")
    },
    "public/getAgreement" to { f, s ->
        val t = f.int("type"); val p = s.seed.agreements["$t"] ?: throw Fail("协议不存在")
        mapOf("title" to p.title, "context" to "${s.host}/page/agreement/$t")
    },
    "pay/getDepositPayInfo" to { f, s ->
        val o = s.order(f.int("orderId")).need(2); f.same("earnestMoney", o.earnestMoney)
        s.payInfo(f.int("payType"), o.earnestMoney, "订单${o.orderId}定金")
    },
    "pay/payDepositByBalance" to { f, s ->
        val o = s.order(f.int("orderId")).need(2); f.same("earnestMoney", o.earnestMoney)
        s.charge(s.user(o.userId), o.earnestMoney)
        s.record(o.userId, 1, 5, o.earnestMoney, true)
        o.paidMoney = round2(o.paidMoney + o.earnestMoney); o.depositPaid = true
        s.setState(o, 3); null
    },
    "pay/cancelOrder" to { f, s ->
        val o = s.owned(f).need(12); f.same("cancelMoney", o.orderMoney)
        s.payInfo(f.int("payType"), o.orderMoney, "订单${o.orderId}取消费")
    },
    "order/complaintDriver" to { f, s ->
        if (s.order(f.int("orderId")).driverName.isEmpty()) throw Fail("该订单还没有司机")
        f.str("reason"); s.complaints += f; null
    },
    "pay/payCancelBalance" to { f, s ->
        val o = s.owned(f).need(12); f.same("cancelMoney", o.orderMoney)
        s.charge(s.user(o.userId), o.orderMoney)
        s.record(o.userId, 1, 3, o.orderMoney, true)
        s.setState(o, 11); null
    },
    "public/getMessageList" to { f, s ->
        f.int("type"); val uid = s.user(f.int("objId")).userId
        s.messages.filter { it.userId == uid }.asReversed().page(f).onEach { it.read = true }
    },
    "public/getNoticeList" to { f, s ->
        f.int("type"); val uid = f.int("objId")
        s.seed.notices.filter { "$uid/${it.noticeId}" !in s.hiddenNotices }.sortedByDescending { it.sendTime }.page(f).map {
            mapOf("noticeId" to it.noticeId, "title" to it.title, "content" to "${s.host}/page/notice/${it.noticeId}", "sendTime" to it.sendTime)
        }
    },
    "public/deleteNotice" to { f, s ->
        f.int("type"); val id = f.int("noticeId")
        if (s.seed.notices.none { it.noticeId == id }) throw Fail("公告不存在")
        s.hiddenNotices += "${f.int("objId")}/$id"; null
    },
    "public/deleteMessage" to { f, s -> val id = f.int("messageId"); if (!s.messages.removeIf { it.messageId == id }) throw Fail("消息不存在"); null },
    "public/unreadMessage" to { f, s -> f.int("type"); val uid = f.int("objId"); mapOf("unread" to s.messages.count { it.userId == uid && !it.read }) },
    "userCenter/addUrgency" to { f, s ->
        val u = s.user(f.int("userId"))
        u.urgencyName = f.str("urgencyName"); u.urgencyPhone = f.phone("urgencyPhone"); u.urgencyType = f.str("urgencyType"); null
    },
    "pay/getTopupBlanceInfo" to { f, s -> s.user(f.int("userId")); s.payInfo(f.int("payType"), round2(f.dbl("topupMoney")), "余额充值") },
    "userCenter/driverRecruit" to { f, s ->
        f.str("name"); f.idCard("identityCard"); f.str("driveNumber")
        s.checkSms(f.phone(), 6, f.str("code")); s.applications += f; null
    },
    "userCenter/getCanInvoiceList" to { f, s ->
        s.invoicable(s.user(f.int("userId")).userId).asReversed()
            .map { mapOf("orderId" to it.orderId, "addTime" to it.addTime, "payMoney" to it.paidMoney, "type" to it.type) }
    },
    "userCenter/invoice" to ::invoice,
    "userCenter/historyInvoice" to { f, s -> val uid = s.user(f.int("userId")).userId; s.invoices.filter { it.userId == uid }.asReversed() },
    "userCenter/getAuthentication" to { f, s -> val u = s.user(f.int("userId")); s.authentications[u.userId].orEmpty() + ("isAuthentication" to u.isAuthentication) },
    "order/authentication" to { f, s ->
        val u = s.user(f.int("userId")); f.str("name"); f.idCard("identityCard")
        s.authentications[u.userId] = f.filterKeys { it in listOf("name", "identityCard", "identityImgZ", "identityImgF") }
        u.isAuthentication = 2; null
    },
    "userCenter/consumeRecord" to { f, s ->
        val uid = s.user(f.int("userId")).userId; val t = f.int("type")
        s.records.filter { it.userId == uid && it.type == t }.asReversed().page(f)
    },
    "userCenter/withdrawl" to { f, s ->
        val u = s.user(f.int("userId")); val t = f.int("type"); val m = round2(f.dbl("money"))
        if (t !in 1..3) throw Fail("提现方式错误")
        if (m <= 0) throw Fail("提现金额须大于0")
        if (m > u.balance) throw Fail("提现金额不能大于余额")
        s.withdrawals += WithdrawRecord(s.nextId(), u.userId, t, m, f.str("name"), f.str("bankNumber"))
        u.balance = round2(u.balance - m); mapOf("balance" to u.balance)
    },
    "userCenter/withdrawlList" to { f, s -> val uid = s.user(f.int("userId")).userId; s.withdrawals.filter { it.userId == uid }.asReversed().page(f) }
)

val controlRoutes: Map<String, Handler> = mapOf(
    "smsCode" to { f, s -> mapOf("code" to (s.smsCodes["${f.str("phone")}/${f.int("type")}"] ?: throw Fail("没有发往该手机号的验证码"))) },
    "accept" to { f, s -> s.order(f.int("orderId")).need(3).also { s.accept(it); s.setState(it, 4) } },
    "depart" to { f, s -> s.order(f.int("orderId")).need(4).also { s.setState(it, 5) } },
    "arrive" to { f, s -> s.order(f.int("orderId")).need(4, 5).also { it.arriveTime = System.currentTimeMillis(); s.setState(it, 6) } },
    "start" to { f, s -> s.order(f.int("orderId")).need(6).also { it.startTime = System.currentTimeMillis(); s.setState(it, 7) } },
    "finish" to { f, s -> s.order(f.int("orderId")).need(7).also { s.finish(it, f.dblOrNull("money")); s.setState(it, 8) } },
    "setPrice" to { f, s ->
        s.order(f.int("orderId")).need(1).also {
            val price = round2(f.dbl("money"))
            if (price <= 0) throw Fail("价格须大于0")
            it.orderMoney = price
            it.earnestMoney = round2(f.dblOrNull("earnestMoney") ?: (price * s.cfg("depositRate").asDouble))
            s.setState(it, 2)
        }
    },
    "cancel" to { f, s -> s.order(f.int("orderId")).need(1, 2, 3, 4, 5, 6, 7).also { s.cancel(it, 0.0) } },
    "failNext" to { f, s -> s.failNext.add(f.str("path")) },
    "version" to { f, s -> s.seed.version.addProperty("versions", f.str("versions")); s.seed.version },
    "topUp" to { f, s -> s.user(f.int("userId")).also { it.balance = round2(it.balance + (f.dblOrNull("money") ?: 0.0)); it.gold += f.intOrNull("gold") ?: 0 } }
)
