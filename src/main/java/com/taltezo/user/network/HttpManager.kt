/*
 * Wraps each backend endpoint in a plain function that forwards its arguments to the Retrofit
 * ApiService and returns the stream that interface declares, mostly a Flowable of ResultData. No
 * function here subscribes, picks a scheduler, handles errors or caches a result; the caller does
 * all of that with the returned stream. Most functions add a language argument that defaults to 1,
 * and paged lists append the fixed page size. Several wrappers reorder or rename arguments before
 * forwarding, so the ApiService declaration, not these signatures, decides what reaches the
 * server.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.data.ResultData

import com.taltezo.user.network.entity.CarType
import com.taltezo.user.network.entity.EnableOrder
import com.taltezo.user.network.entity.Lable
import com.taltezo.user.network.entity.LoginData
import com.taltezo.user.network.entity.Order
import com.taltezo.user.network.entity.Positon
import com.taltezo.user.network.entity.TicketRecord
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.network.entity.Wallet
import com.taltezo.user.network.entity.WithdrawRecord
import com.taltezo.user.utils.pay.PayInfo
import com.google.gson.JsonObject

import io.reactivex.Flowable

import java.util.ArrayList

/**
 * Holds no mutable state, and each function only builds a request, so no function depends on an
 * earlier call having been made.
 */
object HttpManager {
    /**
     * A getter rather than a stored value, so every access runs RRetrofit.instance().create(...)
     * again and each wrapper gets a freshly created ApiService built from whatever RRetrofit
     * returns at that moment.
     */
    private val request get() = RRetrofit.instance().create(ApiService::class.java)
    /**
     * Fixed at 20 and never taken from the caller, so changing it changes the page length of every
     * paged list in this object at once.
     */
    private const val PAGE_SIZE = 20

    /**
     * The signature takes phone before type, but the call sends type first; verifyCode below does
     * the same and places code after phone.
     */
    fun sendSms(phone: String, type: Int, language: Int = 1): Flowable<ResultData<JsonObject>> {
        return request.getCode(type, phone, language)
    }

    fun verifyCode(phone: String, type: Int, code: String, language: Int = 1): Flowable<ResultData<JsonObject>> {
        return request.verifyCode(type, phone, code, language)
    }

    /**
     * language is forwarded ahead of pwd to match the ApiService order; pwd defaults to null and
     * is passed on as null when omitted.
     */
    fun login(type: Int, phone: String, pwd: String? = null, language: Int = 1): Flowable<ResultData<LoginData>> {
        return request.login(type, phone, language, pwd)
    }

    fun thirdLogin(
        type: Int,
        wxId: String?,
        qqId: String?,
        head: String,
        name: String,
        language: Int = 1
    ): Flowable<ResultData<LoginData>> {
        // head and name move ahead of wxId and qqId here; either id may be null and is forwarded
        // unchanged.
        return request.thirdLogin(type, head, name, wxId, qqId, language)
    }

    /**
     * 叫车费用
     */
    fun carTypesMoney(
        startLat: Double,
        startLon: Double,
        endLat: Double,
        endLon: Double,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<CarType>>> {
        // Callers pass latitude first, but the endpoint takes longitude first, so each pair is
        // swapped: carTypesMoney(30.5, 114.3, 31.2, 121.4) calls costCalculation(114.3, 30.5,
        // 121.4, 31.2, 1).
        return request.costCalculation(startLon, startLat, endLon, endLat, language)
    }

    /**
     * 查询拼车价格
     */
    fun bcCostCalculation(
        startLat: Double, startLon: Double,
        endLat: Double, endLon: Double,
        number: Int?, type: Int?,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<CarType>>> {
        // Uses the same latitude/longitude swap as carTypesMoney; number and type are nullable and
        // are sent as null when the caller has no value.
        return request.bcCostCalculation(startLon, startLat, endLon, endLat, number, type, language)
    }

    /**
     * 首页接口
     */
    fun getHomePageConfig(language: Int = 1): Flowable<ResultData<JsonObject>> {
        return request.getHomePageConfig(language)
    }

    /**
     * 发单
     */
    fun sendOrder(
        type: Int,
        startLon: Double,
        startLat: Double,
        endLon: Double,
        endLat: Double,
        startName: String,
        endName: String,
        rideTime: String,
        carBrandId: Int,
        userId: Int,
        dateType: Int,
        isGohere: Int,
        number: Int,
        chargeMode: Int,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        // Unlike the price queries, sendOrder already takes longitude before latitude, so its
        // fifteen arguments go through in the order they arrive.
        return request.sendOrder(
            type,
            startLon,
            startLat,
            endLon,
            endLat,
            startName,
            endName,
            rideTime,
            carBrandId,
            userId,
            dateType,
            isGohere,
            number,
            chargeMode,
            language
        )
    }

    /**
     * 订单详情
     */
    fun getOrderInfoById(id: Int, language: Int = 1): Flowable<ResultData<Order>> {
        return request.getOrderInfoById(id, language)
    }

    /**
     * 历史行程
     */
    fun getMyOrderList(
        id: Int, type: Int, page: Int,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<Order>>> {
        // PAGE_SIZE is inserted between page and language, so the caller only advances page.
        return request.getMyOrderList(id, type, page, PAGE_SIZE, language)
    }

    /**
     * 取消订单
     */
    fun cancelOrder(
        id: Int,
        cancelMoney: Double,
        cancelReason: String,
        content: String,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        return request.cancelOrder(id, cancelMoney, cancelReason, content, language)
    }

    /**
     * 获取取消订单应付金额
     */
    fun getCancelMoney(id: Int, language: Int = 1): Flowable<ResultData<JsonObject>> {
        return request.getCancelMoney(id, language)
    }

    /**
     * 进行中的订单
     */
    fun userOrderIng(id: Int, language: Int = 1): Flowable<ResultData<Order>> {
        return request.userOrderIng(id, language)
    }

    /**
     * 获取评价标签
     */
    fun getLabelList(): Flowable<ResultData<ArrayList<Lable>>> {
        return request.getLabelList()
    }

    /**
     * 评价订单
     */
    fun evaluate(
        orderId: Int,
        driverScore: Int,
        carScore: Int,
        content: String,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        return request.evaluateOrder(orderId, driverScore, carScore, content, language)
    }

    /**
     * 投诉司机
     */
    fun complaintDriver(
        id: Int,
        reason: String,
        content: String,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        return request.complaintDriver(id, reason, content, language)
    }


    /**
     * 获取用户信息
     */

    fun getUserInfo(userId: Int, language: Int = 1): Flowable<ResultData<UserInfo>> {
        return request.getUserInfo(userId, language)
    }

    fun getMyWallet(userId: Int, time: Long, page: Int): Flowable<ResultData<Wallet>> {
        // Takes no language argument; time goes before page, and PAGE_SIZE is appended last.
        return request.getMyWallet(userId, time, page, PAGE_SIZE)
    }

    fun getAgreement(type: Int, language: Int = 1): Flowable<ResultData<JsonObject>> {
        return request.getAgreement(type, language)
    }

    /**
     * Uses an expression body, so the return type is whatever ApiService.getHouseList declares;
     * regionId, types, state and prices are nullable filters passed through unchanged, with
     * PAGE_SIZE added after page.
     */
    fun getHouseList(
        cityCode: String, regionId: Int?, types: String?, state: String?,
        prices: String?, page: Int
    ) = request.getHouseList(cityCode, regionId, types, state, prices, page, PAGE_SIZE)

    /**
     * From here on, many wrappers use expression bodies, so changing a return type in ApiService
     * silently changes these signatures and the code that calls them.
     */
    fun consumeRecord(userId: Int, type: Int, page: Int, language: Int = 1) =
        request.consumeRecord(userId, type, page, PAGE_SIZE, language)

    fun updatePhone(userId: Int, phone: String, language: Int = 1) =
        request.updatePhone(userId, phone, language)

    fun updatePwd(userId: Int, pwd: String, language: Int = 1) =
        request.updatePwd(userId, pwd, language)

    fun addUrgency(
        userId: Int,
        urgencyName: String,
        urgencyPhone: String,
        urgencyType: String,
        language: Int = 1
    ) = request.addUrgency(userId, urgencyName, urgencyPhone, urgencyType, language)

    fun getAuthentication(userId: Int, language: Int = 1) =
        request.getAuthentication(userId, language)

    fun authentication(
        userId: Int,
        name: String,
        idCard: String,
        front: String,
        back: String,
        language: Int = 1
    ) = request.authentication(userId, name, idCard, front, back, language)

    fun driverRecruit(
        name: String,
        idCard: String,
        phone: String,
        driveNumber: String,
        code: String,
        language: Int = 1
    ) = request.driverRecruit(name, idCard, phone, driveNumber, code, language)

    /**
     * Sends only userId, whereas getMyWallet also sends a time and requests a page of PAGE_SIZE.
     */
    fun wallet(userId: Int) = request.wallet(userId)

    fun searchHouseList(cityCode: String, key: String, page: Int) =
        request.searchHouseList(cityCode, key, page, PAGE_SIZE)

    fun getRegion(cityCode: String) =
        request.getRegion(cityCode)

    /**
     * Arguments go out as type, userId, PAGE_SIZE, page, language, so the size comes before the
     * page, unlike most paged calls; getNoticeList below uses the same order.
     */
    fun getMessageList(type: Int, userId: Int, page: Int, language: Int = 1) =
        request.getMessageList(type, userId, PAGE_SIZE, page, language)

    fun getNoticeList(type: Int, userId: Int, page: Int, language: Int = 1) =
        request.getNoticeList(type, userId, PAGE_SIZE, page, language)

    /**
     * userId comes first in this signature but second in the forwarded call, and type defaults to
     * 1, so unreadMessage(7) sends type 1 for user 7.
     */
    fun unreadMessage(userId: Int, type: Int = 1, language: Int = 1) =
        request.unreadMessage(type, userId, language)

    fun deleteMessage(id: Int, language: Int = 1) =
        request.deleteMessage(id, language)

    /**
     * deleteMessage needs only the id, while deleteNotice also sends type and userId.
     */
    fun deleteNotice(id: Int, type: Int, userId: Int, language: Int = 1) =
        request.deleteNotice(id, type, userId, language)

    fun getVipRecord(userId: Int) = request.getVipRecord(userId)
    fun vipData(userId: Int) = request.vipData(userId)
    fun myRelation(userId: Int) = request.myRelation(userId)
    fun getCityList(language: Int = 1) = request.getCityList(language)
    fun addCustomer(userId: Int, phone: String) = request.addCustomer(userId, phone)
    fun getMyHouse(userId: Int, page: Int) = request.getMyHouse(userId, page, PAGE_SIZE)
    fun getMyGoods(userId: Int, page: Int) = request.getMyGoods(userId, page, PAGE_SIZE)

    /**
     * page and type swap places when forwarded, and PAGE_SIZE follows page; houseId and goodsId
     * default to null and are sent as null when not given.
     */
    fun getBrowseDetail(
        userId: Int,
        page: Int,
        type: Int,
        houseId: Int? = null,
        goodsId: Int? = null
    ) = request.getBrowseDetail(userId, type, page, PAGE_SIZE, houseId, goodsId)

    /**
     * The signature takes page before time, but the endpoint receives time, then page, then
     * PAGE_SIZE.
     */
    fun myIncome(userId: Int, page: Int, time: Long) = request.myIncome(userId, time, page, PAGE_SIZE)

    fun myScore(userId: Int) = request.myScore(userId)
    /**
     * The ids are forwarded as goodsId then houseId, the reverse of this signature, so the
     * ApiService parameters must keep that order.
     */
    fun userShareRecord(userId: Int, type: Int, houseId: Int? = null, goodsId: Int? = null) =
        request.userShareRecord(userId, type, goodsId, houseId)

    /**
     * Passes lat and then lon unchanged, with no swap as in the cost queries.
     */
    fun getNearRed(lat: Double, lon: Double) = request.getNearRed(lat, lon)

    fun getExclusiveRed(cityCode: String) = request.getExclusiveRed(cityCode)

    fun applyQualification(
        userId: Int,
        name: String,
        idCard: String,
        phone: String,
        company: String,
        url: String
    ) = request.applyQualification(userId, name, idCard, phone, company, url)

    /**
     * The plural name forwards to getVersion with type and language unchanged.
     */
    fun getVersions(type: Int, language: Int = 1) = request.getVersion(type, language)


    /**
     * Both calls take no arguments; redPacketRange forwards to getAmountScope.
     */
    fun setRedPacket() = request.setRedPacket()
    fun redPacketRange() = request.getAmountScope()

    /**
     * All twelve arguments pass through in signature order, with lon before lat, and no language
     * is added.
     */
    fun giveRedPacket(
        userId: Int,
        type: Int,
        amount: Double,
        publicity: String,
        publicityImg: String,
        setScopeId: Int,
        location: String,
        lon: Double,
        lat: Double,
        number: Int,
        cityId: Int,
        startTime: String
    ) = request.giveRedPacket(
        userId,
        type,
        amount,
        publicity,
        publicityImg,
        setScopeId,
        location,
        lon,
        lat,
        number,
        cityId,
        startTime
    )

    /**
     * 支付订单-余额
     */
    fun payOrderByBalance(
        orderId: Int,
        gold: Int,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        // Sends gold as an Int, while the deposit and cancel-fee balance payments below send money
        // as a Double.
        return request.payOrderByBalance(orderId, gold, language)
    }

    /**
     * 支付定金-余额
     */
    fun payDepositByBalance(
        orderId: Int,
        money: Double,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        return request.payDepositByBalance(orderId, money, language)
    }

    /**
     * 支付取消费用-余额
     */
    fun payCancelBalance(
        orderId: Int,
        userId: Int,
        money: Double,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        return request.payCancelBalance(orderId, userId, money, language)
    }

    /**
     * 支付订单-第三方
     */
    fun getOrderPayInfo(
        orderId: Int,
        gold: Int,
        type: Int,
        language: Int = 1
    ): Flowable<ResultData<PayInfo>> {
        // This and the two third-party payment calls after it return ResultData<PayInfo> rather
        // than JsonObject; type is forwarded unchanged next to the amount.
        return request.getOrderPayInfo(orderId, gold, type, language)
    }

    /**
     * 支付定金-第三方
     */
    fun getDepositPayInfo(
        orderId: Int,
        money: Double,
        type: Int,
        language: Int = 1
    ): Flowable<ResultData<PayInfo>> {
        return request.getDepositPayInfo(orderId, money, type, language)
    }

    /**
     * 取消订单缴费-第三方
     */
    fun cancelOrderPay(
        orderId: Int,
        userId: Int,
        money: Double,
        type: Int,
        language: Int = 1
    ): Flowable<ResultData<PayInfo>> {
        return request.cancelOrderPay(orderId, userId, money, type, language)
    }

    /**
     * 充值
     */
    fun recharge(
        userId: Int,
        money: Double,
        type: Int,
        language: Int = 1
    ): Flowable<ResultData<PayInfo>> {
        // Forwards to getTopupBlanceInfo and keeps the order userId, money, type, language.
        return request.getTopupBlanceInfo(userId, money, type, language)
    }

    /**
     * 提现
     */
    fun withdrawal(
        userId: Int,
        type: Int,
        money: Double,
        name: String,
        bankNum: String,
        language: Int = 1
    ): Flowable<ResultData<JsonObject>> {
        // Forwards to withdrawl; name and bankNum pass through exactly as given.
        return request.withdrawl(userId, type, money, name, bankNum, language)
    }

    /**
     * 提现记录
     */
    fun withdrawlList(
        userId: Int,
        page: Int,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<WithdrawRecord>>> {
        // Paged with PAGE_SIZE, whereas the two invoice lists below send only userId and language
        // and take no page.
        return request.withdrawlList(userId, page, PAGE_SIZE, language)
    }

    /**
     * 开票列表
     */
    fun getCanInvoiceList(
        userId: Int,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<EnableOrder>>> {
        return request.getCanInvoiceList(userId, language)
    }

    /**
     * 历史开票
     */
    fun historyInvoice(
        userId: Int,
        language: Int = 1
    ): Flowable<ResultData<ArrayList<TicketRecord>>> {
        return request.historyInvoice(userId, language)
    }


    fun getRegionList(id: Int, language: Int = 1): Flowable<ResultData<ArrayList<Positon>>> {
        return request.getRegionList(id, language)
    }

    /**
     * type defaults to 1, so grabRedpacket(5, 9) sends userId 5, redpacketId 9 and type 1.
     */
    fun grabRedpacket(
        userId: Int,
        redpacketId: Int,
        type: Int = 1
    ) = request.grabRedpacket(userId, redpacketId, type)

    fun shareRedpacket(
        userId: Int,
        redpacketId: Int
    ) = request.shareRedpacket(userId, redpacketId)

    fun getRedIncome(
        userId: Int, page: Int
    ) = request.getRedIncome(userId, page, PAGE_SIZE)

    fun getRedRelease(
        userId: Int, page: Int
    ) = request.getRedRelease(userId, page, PAGE_SIZE)

    /**
     * PAGE_SIZE goes between page and type here, unlike getRedIncome and getRedRelease, where it
     * comes last.
     */
    fun getReceiveDetail(
        redpacketId: Int,
        page: Int,
        type: Int
    ) = request.getReceiveDetail(redpacketId, page, PAGE_SIZE, type)

    /**
     * 用户信息更新
     */
    fun updateUserInfo(
        userId: Int, headImg: String? = null, nickName: String? = null,
        sex: String? = null, industry: String? = null, job: String? = null,
        company: String? = null, education: String? = null, signature: String? = null,
        birthday: String? = null,
        languageId: Int = 1
    ) =
        request.updateUserInfo(
            userId,
            headImg,
            nickName,
            sex,
            industry,
            job,
            company,
            education,
            signature,
            birthday,
            languageId
        )

    /**
     * 开票
     */
    fun invoice(
        userId: Int, orderIds: String, type: Int, riseType: Int, riseName: String,
        dutyNumber: String, content: String, money: Double, email: String,
        name: String, phone: String, region: String, address: String,
        remark: String, addrPhone: String, bank: String, languageId: Int = 1
    ) =
        request.invoice(
            userId,
            orderIds,
            type,
            riseType,
            riseName,
            dutyNumber,
            content,
            money,
            email,
            name,
            phone,
            region,
            address,
            remark,
            addrPhone,
            bank,
            languageId
        )

    /**
     * 意见反馈
     */
    fun feedback(id: Int, content: String, language: Int = 1) =
        request.feedback(id, content, language)
}
