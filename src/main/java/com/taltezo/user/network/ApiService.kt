/*
 * Declares the app's remote HTTP API as a Retrofit interface, where each method stands for one
 * server endpoint named by a path relative to the base URL. Most methods send a POST whose body is
 * built from their parameters as form fields, a few send a GET or a bodiless POST, and every reply
 * is parsed into ResultData wrapping either a typed entity, a list of entities or a loose
 * JsonObject. A caller gets an instance through Retrofit, calls a method to get a Flowable, and
 * only subscribing to that Flowable sends the request. Paged lists take current and size, and most
 * calls also pass languageId.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.data.ResultData

import com.taltezo.user.network.entity.BalanceRecord
import com.taltezo.user.network.entity.BrowseDetail
import com.taltezo.user.network.entity.BrowseRecord
import com.taltezo.user.network.entity.CarType
import com.taltezo.user.network.entity.CityData
import com.taltezo.user.network.entity.EnableOrder
import com.taltezo.user.network.entity.House
import com.taltezo.user.network.entity.IncomeData
import com.taltezo.user.network.entity.Lable
import com.taltezo.user.network.entity.LoginData
import com.taltezo.user.network.entity.Msg
import com.taltezo.user.network.entity.MyRelation
import com.taltezo.user.network.entity.Order
import com.taltezo.user.network.entity.Positon
import com.taltezo.user.network.entity.ReceiptData
import com.taltezo.user.network.entity.RedDetail
import com.taltezo.user.network.entity.RedPackage
import com.taltezo.user.network.entity.RedPackageRange
import com.taltezo.user.network.entity.RedPackageSetting
import com.taltezo.user.network.entity.Region
import com.taltezo.user.network.entity.ResourceBrowser
import com.taltezo.user.network.entity.SentData
import com.taltezo.user.network.entity.TicketRecord
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.network.entity.Wallet
import com.taltezo.user.network.entity.WalletData
import com.taltezo.user.network.entity.WalletRecord
import com.taltezo.user.network.entity.WithdrawRecord
import com.taltezo.user.utils.pay.PayInfo
import com.google.gson.JsonObject

import io.reactivex.Flowable

import java.util.ArrayList

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Has no implementation in Kotlin, so it must be turned into a working object by Retrofit, which
 * also needs an RxJava 2 call adapter registered to return Flowable. Each returned Flowable is
 * cold, so every subscription makes a new HTTP request, and subscribing twice sends the request
 * twice. Retrofit requires FormUrlEncoded on any method that uses Field and rejects a form-encoded
 * method that has no fields, which is why openCity, getAmountScope and setRedPacket omit it. A
 * Field given null, such as a null password in login, is left out of the body rather than sent
 * empty. Kotlin default values like type = 1 in updatePhone are filled in on the caller's side
 * before Retrofit sees the call.
 */
interface ApiService {
    // 手机登录
    @FormUrlEncoded
    @POST("user/userLogin")
    fun login(
        @Field("type") type: Int,
        @Field("phone") phone: String,
        @Field("languageId") languageId: Int,
        @Field("password") password: String?
    ): Flowable<ResultData<LoginData>>

    // 获取验证码
    @FormUrlEncoded
    @POST("sms/getSmsCode")
    fun getCode(
        @Field("type") type: Int,
        @Field("phone") phone: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    // 验证码验证
    @FormUrlEncoded
    @POST("sms/validateSms")
    fun verifyCode(
        @Field("type") type: Int,
        @Field("phone") phone: String,
        @Field("code") code: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    // 忘记密码、修改密码
    @FormUrlEncoded
    @POST("userCenter/updatePwd")
    fun updatePwd(
        @Field("userId") userId: Int,
        @Field("password") password: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    // 修改手机号
    @FormUrlEncoded
    @POST("userCenter/updatePhone")
    fun updatePhone(
        @Field("userId") userId: Int,
        @Field("phone") phone: String,
        @Field("languageId") languageId: Int,
        @Field("type") type: Int = 1
    ): Flowable<ResultData<JsonObject>>

    // 获取用户信息
    @FormUrlEncoded
    @POST("userCenter/getUserInfoById")
    fun getUserInfo(
        @Field("userId") userId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<UserInfo>>

    //修改用户信息
    @FormUrlEncoded
    @POST("userCenter/updateUserInfo")
    fun updateUserInfo(
        @Field("userId") userId: Int,
        @Field("headImg") headImg: String?,
        @Field("nickName") nickName: String?,
        @Field("sex") sex: String?,
        @Field("industry") industry: String?,
        @Field("job") job: String?,
        @Field("company") company: String?,
        @Field("education") education: String?,
        @Field("signature") signature: String?,
        @Field("birthday") birthday: String?,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //用户订单信息
    @FormUrlEncoded
    @POST("userCenter/getMyOrderList")
    fun getMyOrderList(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("current") current: Int,
        @Field("size") size: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<Order>>>

    //首页配置信息
    @FormUrlEncoded
    @POST("order/getHomePageConfig")
    fun getHomePageConfig(
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    // 费用计算
    @FormUrlEncoded
    @POST("order/costCalculation")
    fun costCalculation(
        @Field("startLon") startLon: Double,
        @Field("startLat") startLat: Double,
        @Field("endLon") endLon: Double,
        @Field("endLat") endLat: Double,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<CarType>>>

    //车类型费用计算
    @FormUrlEncoded
    @POST("order/bcCostCalculation")
    fun bcCostCalculation(
        @Field("startLon") startLon: Double,
        @Field("startLat") startLat: Double,
        @Field("endLon") endLon: Double,
        @Field("endLat") endLat: Double,
        @Field("number") number: Int?,
        @Field("chargeMode") chargeMode: Int?,
        @Field("languageId") languageId: Int,
    ): Flowable<ResultData<ArrayList<CarType>>>

    //城市列表
    @FormUrlEncoded
    @POST("order/getCityList")
    fun getCityList(
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<Positon>>>

    //城市地区列表
    @FormUrlEncoded
    @POST("userCenter/getRegionList")
    fun getRegionList(
        @Field("regionId") regionId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<Positon>>>

    // 标签列表
    @GET("order/getLabelList")
    fun getLabelList(
    ): Flowable<ResultData<ArrayList<Lable>>>

    //发起订单
    @FormUrlEncoded
    @POST("order/sendOrder")
    fun sendOrder(
        @Field("type") type: Int,
        @Field("startLon") startLon: Double,
        @Field("startLat") startLat: Double,
        @Field("endLon") endLon: Double,
        @Field("endLat") endLat: Double,
        @Field("startName") startName: String,
        @Field("endName") endName: String,
        @Field("rideTime") rideTime: String,
        @Field("carBrandId") carBrandId: Int,
        @Field("userId") userId: Int,
        @Field("dateType") dateType: Int,
        @Field("isGohere") isGohere: Int,
        @Field("number") number: Int,
        @Field("chargeMode") chargeMode: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //进行中的订单
    @FormUrlEncoded
    @POST("order/userOrderIng")
    fun userOrderIng(
        @Field("userId") userId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<Order>>

    //获取订单详情
    @FormUrlEncoded
    @POST("userCenter/getOrderInfoById")
    fun getOrderInfoById(
        @Field("orderId") orderId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<Order>>

    //取消订单
    @FormUrlEncoded
    @POST("order/cancelOrder")
    fun cancelOrder(
        @Field("orderId") orderId: Int,
        @Field("cancelMoney") cancelMoney: Double,
        @Field("cancelReason") cancelReason: String,
        @Field("cancelContent") cancelContent: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //获取订单取消预付费金额
    @FormUrlEncoded
    @POST("order/getCancelMoney")
    fun getCancelMoney(
        @Field("orderId") orderId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //获取订单支付信息
    @FormUrlEncoded
    @POST("pay/getOrderPayInfo")
    fun getOrderPayInfo(
        @Field("orderId") orderId: Int,
        @Field("gold") gold: Int,
        @Field("payType") payType: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<PayInfo>>

    //余额支付订单
    @FormUrlEncoded
    @POST("pay/payOrderByBalance")
    fun payOrderByBalance(
        @Field("orderId") orderId: Int,
        @Field("gold") gold: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //评价
    @FormUrlEncoded
    @POST("order/evaluateOrder")
    fun evaluateOrder(
        @Field("orderId") orderId: Int,
        @Field("driverScore") driverScore: Int,
        @Field("carScore") carScore: Int,
        @Field("content") content: String,
        @Field("languageId") languageId: Int,
        @Field("isAnonym") isAnonym: Int = 1
    ): Flowable<ResultData<JsonObject>>

    //投诉/意见/反馈
    @FormUrlEncoded
    @POST("public/feedback")
    fun feedback(
        @Field("objId") objId: Int,
        @Field("content") content: String,
        @Field("languageId") languageId: Int,
        @Field("type") type: Int = 1
    ): Flowable<ResultData<JsonObject>>

    //版本升级
    @FormUrlEncoded
    @POST("public/getVersion")
    fun getVersion(
        @Field("type") type: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    // 协议获取
    @FormUrlEncoded
    @POST("public/getAgreement")
    fun getAgreement(
        @Field("type") type: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //支付定金获取
    @FormUrlEncoded
    @POST("pay/getDepositPayInfo")
    fun getDepositPayInfo(
        @Field("orderId") orderId: Int,
        @Field("earnestMoney") earnestMoney: Double,
        @Field("payType") payType: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<PayInfo>>

    //余额支付定金
    @FormUrlEncoded
    @POST("pay/payDepositByBalance")
    fun payDepositByBalance(
        @Field("orderId") orderId: Int,
        @Field("earnestMoney") earnestMoney: Double,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //支付完成取消订单
    @FormUrlEncoded
    @POST("pay/cancelOrder")
    fun cancelOrderPay(
        @Field("orderId") orderId: Int,
        @Field("userId") userId: Int,
        @Field("cancelMoney") cancelMoney: Double,
        @Field("payType") payType: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<PayInfo>>

    //投诉代驾
    @FormUrlEncoded
    @POST("order/complaintDriver")
    fun complaintDriver(
        @Field("orderId") orderId: Int,
        @Field("reason") reason: String,
        @Field("content") content: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //余额支付取消费用
    @FormUrlEncoded
    @POST("pay/payCancelBalance")
    fun payCancelBalance(
        @Field("orderId") orderId: Int,
        @Field("userId") userId: Int,
        @Field("cancelMoney") cancelMoney: Double,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>


    //消息列表
    @FormUrlEncoded
    @POST("public/getMessageList")
    fun getMessageList(
        @Field("type") type: Int,
        @Field("objId") objId: Int,
        @Field("size") size: Int,
        @Field("current") current: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<Msg>>>

    //公告列表
    @FormUrlEncoded
    @POST("public/getNoticeList")
    fun getNoticeList(
        @Field("type") type: Int,
        @Field("objId") objId: Int,
        @Field("size") size: Int,
        @Field("current") current: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<Msg>>>

    //删除消息、公告
    @FormUrlEncoded
    @POST("public/deleteNotice")
    fun deleteNotice(
        @Field("noticeId") noticeId: Int,
        @Field("type") type: Int,
        @Field("objId") objId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    /**
     * Deletes a single message by its id alone, unlike deleteNotice above, which also sends type
     * and objId. The two parameters are form-encoded in declaration order, so messageId 12 with
     * languageId 2 produces the body messageId=12&languageId=2. The reply has no entity class and
     * is read as a plain JsonObject inside ResultData, so callers have to pull out any fields they
     * need themselves. Because the body is form-encoded, removing both Field parameters would also
     * require removing FormUrlEncoded, or Retrofit would reject the method.
     */
    @FormUrlEncoded
    @POST("public/deleteMessage")
    fun deleteMessage(
        @Field("messageId") messageId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //未读消息
    @FormUrlEncoded
    @POST("public/unreadMessage")
    fun unreadMessage(
        @Field("type") type: Int,
        @Field("objId") objId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //添加紧急联系人
    @FormUrlEncoded
    @POST("userCenter/addUrgency")
    fun addUrgency(
        @Field("userId") userId: Int,
        @Field("urgencyName") urgencyName: String,
        @Field("urgencyPhone") urgencyPhone: String,
        @Field("urgencyType") urgencyType: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //余额支付红包
    @FormUrlEncoded
    @POST("pay/balancePayRed")
    fun balancePayRed(
        @Field("userId") userId: Int,
        @Field("payMoeny") payMoeny: Double,
        @Field("redpacketId") redpacketId: Int
    ): Flowable<ResultData<JsonObject>>

    //余额充值
    @FormUrlEncoded
    @POST("pay/getTopupBlanceInfo")
    fun getTopupBlanceInfo(
        @Field("userId") userId: Int,
        @Field("topupMoney") topupMoney: Double,
        @Field("payType") payType: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<PayInfo>>

    //获取余额支付信息
    @FormUrlEncoded
    @POST("pay/getBalancePayInfo")
    fun recharge(
        @Field("userId") userId: Int,
        @Field("payMoeny") payMoeny: Double,
        @Field("type") type: Int
    ): Flowable<ResultData<PayInfo>>

    //司机招募
    @FormUrlEncoded
    @POST("userCenter/driverRecruit")
    fun driverRecruit(
        @Field("name") name: String,
        @Field("identityCard") identityCard: String,
        @Field("phone") phone: String,
        @Field("driveNumber") driveNumber: String,
        @Field("code") code: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //开通城市
    @POST("house/getCityList")
    fun openCity(
    ): Flowable<ResultData<CityData>>

    //微信 QQ登录
    @FormUrlEncoded
    @POST("user/loginThird")
    fun thirdLogin(
        @Field("type") type: Int,
        @Field("headImg") headImg: String,
        @Field("name") name: String,
        @Field("wxId") wxId: String?,
        @Field("qqId") qqId: String?,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<LoginData>>

    //用户分享记录
    @FormUrlEncoded
    @POST("user/userShareRecord")
    fun userShareRecord(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("goodsId") goodsId: Int?,
        @Field("houseId") houseId: Int?
    ): Flowable<ResultData<JsonObject>>

    //金额范围
    @POST("redpacket/getAmountScope")
    fun getAmountScope(): Flowable<ResultData<RedPackageRange>>

    //设置红包
    @POST("redpacket/setRedPacket")
    fun setRedPacket(): Flowable<ResultData<RedPackageSetting>>

    //根据城市获取地区
    @FormUrlEncoded
    @POST("house/getRegionByCity")
    fun getRegion(
        @Field("citycode") citycode: String
    ): Flowable<ResultData<ArrayList<Region>>>

    //发红包
    @FormUrlEncoded
    @POST("redpacket/giveRedPacket")
    fun giveRedPacket(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("amount") amount: Double,
        @Field("publicity") publicity: String,
        @Field("publicityImg") publicityImg: String,
        @Field("setScopeId") setScopeId: Int,
        @Field("location") location: String,
        @Field("lon") lon: Double,
        @Field("lat") lat: Double,
        @Field("number") number: Int,
        @Field("cityId") cityId: Int,
        @Field("startTime") startTime: String
    ): Flowable<ResultData<JsonObject>>

    //获取红包支付信息
    @FormUrlEncoded
    @POST("pay/getRedPayInfo")
    fun getRedPayInfo(
        @Field("userId") userId: Int,
        @Field("payMoeny") payMoeny: Double,
        @Field("redpacketId") redpacketId: Int,
        @Field("type") type: Int
    ): Flowable<ResultData<PayInfo>>

    //抢红包
    @FormUrlEncoded
    @POST("redpacket/grabRedpacket")
    fun grabRedpacket(
        @Field("userId") userId: Int,
        @Field("redpacketId") redpacketId: Int,
        @Field("type") type: Int
    ): Flowable<ResultData<JsonObject>>

    //发布记录
    @FormUrlEncoded
    @POST("redpacket/getRedRelease")
    fun getRedRelease(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<SentData>>

    //收入记录
    @FormUrlEncoded
    @POST("redpacket/getRedIncome")
    fun getRedIncome(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<ReceiptData>>

    //获取领取或者抢单订单详情
    @FormUrlEncoded
    @POST("redpacket/getReceiveDetail")
    fun getReceiveDetail(
        @Field("redpacketId") redpacketId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int,
        @Field("type") type: Int
    ): Flowable<ResultData<RedDetail>>

    //分享红包
    @FormUrlEncoded
    @POST("redpacket/shareRedpacket")
    fun shareRedpacket(
        @Field("userId") userId: Int,
        @Field("redpacketId") redpacketId: Int
    ): Flowable<ResultData<JsonObject>>

    //申请资质
    @FormUrlEncoded
    @POST("redpacket/qualificationAudit")
    fun applyQualification(
        @Field("userId") userId: Int,
        @Field("name") name: String,
        @Field("idCard") idCard: String,
        @Field("phone") phone: String,
        @Field("compay") compay: String,
        @Field("license") license: String
    ): Flowable<ResultData<JsonObject>>

    //获取指定位置红包信息
    @FormUrlEncoded
    @POST("redpacket/getNearRed")
    fun getNearRed(
        @Field("lat") lat: Double,
        @Field("lon") lon: Double
    ): Flowable<ResultData<ArrayList<RedPackage>>>

    //获取城市独享红包
    @FormUrlEncoded
    @POST("redpacket/getExclusiveRed")
    fun getExclusiveRed(
        @Field("citycode") citycode: String
    ): Flowable<ResultData<ArrayList<RedPackage>>>

    //邀请使用人
    @FormUrlEncoded
    @POST("member/addCustomer")
    fun addCustomer(
        @Field("userId") userId: Int,
        @Field("phone") phone: String
    ): Flowable<ResultData<JsonObject>>

    //业态对接人
    @FormUrlEncoded
    @POST("member/myRelation")
    fun myRelation(
        @Field("userId") userId: Int
        ): Flowable<ResultData<MyRelation>>

    //会员开通
    @FormUrlEncoded
    @POST("member/becomeVip")
    fun beVip(
        @Field("userId") userId: Int,
        @Field("phone") phone: String
    ): Flowable<ResultData<JsonObject>>

    //首页游客数据
    @FormUrlEncoded
    @POST("member/toDayGuest")
    fun vipData(
        @Field("userId") userId: Int
    ): Flowable<ResultData<JsonObject>>

    //首页时间段信息
    @FormUrlEncoded
    @POST("member/toDayAccess")
    fun getVipRecord(
        @Field("userId") userId: Int
    ): Flowable<ResultData<ArrayList<BrowseRecord>>>

    //浏览会员的房源或资源的列表
    @FormUrlEncoded
    @POST("member/getMyHouse")
    fun getMyHouse(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<ArrayList<ResourceBrowser>>>

    //浏览会员的房源或资源的列表
    @FormUrlEncoded
    @POST("member/getMyGoods")
    fun getMyGoods(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<ArrayList<ResourceBrowser>>>

    //积分
    @FormUrlEncoded
    @POST("member/myScore")
    fun myScore(
        @Field("userId") userId: Int
    ): Flowable<ResultData<JsonObject>>

    //获取用户详细浏览记录
    @FormUrlEncoded
    @POST("member/getBrowseDetail")
    fun getBrowseDetail(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("current") current: Int,
        @Field("size") size: Int,
        @Field("houseId") houseId: Int?,
        @Field("goodsId") goodsId: Int?
    ): Flowable<ResultData<BrowseDetail>>

    //订单可开票列表
    @FormUrlEncoded
    @POST("userCenter/getCanInvoiceList")
    fun getCanInvoiceList(
        @Field("userId") userId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<EnableOrder>>>

    //申请开票
    @FormUrlEncoded
    @POST("userCenter/invoice")
    fun invoice(
        @Field("userId") userId: Int,
        @Field("orderIds") orderIds: String,
        @Field("type") type: Int,
        @Field("riseType") riseType: Int,
        @Field("riseName") riseName: String,
        @Field("dutyNumber") dutyNumber: String,
        @Field("content") content: String,
        @Field("money") money: Double,
        @Field("email") email: String,
        @Field("name") name: String,
        @Field("phone") phone: String,
        @Field("region") region: String,
        @Field("address") address: String,
        @Field("remark") remark: String,
        @Field("addrPhone") addrPhone: String,
        @Field("bank") bank: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //开票历史
    @FormUrlEncoded
    @POST("userCenter/historyInvoice")
    fun historyInvoice(
        @Field("userId") userId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<TicketRecord>>>

    //获取实名认证信息
    @FormUrlEncoded
    @POST("userCenter/getAuthentication")
    fun getAuthentication(
        @Field("userId") userId: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //实名认证信息
    @FormUrlEncoded
    @POST("order/authentication")
    fun authentication(
        @Field("userId") userId: Int,
        @Field("name") name: String,
        @Field("identityCard") identityCard: String,
        @Field("identityImgZ") identityImgZ: String,
        @Field("identityImgF") identityImgF: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>


    //获取钱包信息
    @FormUrlEncoded
    @POST("wallet/topupList")
    fun wallet(
        @Field("userId") userId: Int
    ): Flowable<ResultData<WalletData>>

    //余额记录
    @FormUrlEncoded
    @POST("wallet/balanceRecord")
    fun balanceRecord(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int
        ): Flowable<ResultData<ArrayList<BalanceRecord>>>

    //我的钱包信息
    @FormUrlEncoded
    @POST("user/getMyWallet")
    fun getMyWallet(
        @Field("userId") userId: Int,
        @Field("time") time: Long,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<Wallet>>

    //获取收入详情
    @FormUrlEncoded
    @POST("user/getEarningDetail")
    fun myIncome(
        @Field("userId") userId: Int,
        @Field("time") time: Long,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<IncomeData>>

    //消费、积分、余额记录
    @FormUrlEncoded
    @POST("userCenter/consumeRecord")
    fun consumeRecord(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("current") current: Int,
        @Field("size") size: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<WalletRecord>>>

    //提现
    @FormUrlEncoded
    @POST("userCenter/withdrawl")
    fun withdrawl(
        @Field("userId") userId: Int,
        @Field("type") type: Int,
        @Field("money") money: Double,
        @Field("name") name: String,
        @Field("bankNumber") bankNumber: String,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<JsonObject>>

    //提现记录
    @FormUrlEncoded
    @POST("userCenter/withdrawlList")
    fun withdrawlList(
        @Field("userId") userId: Int,
        @Field("current") current: Int,
        @Field("size") size: Int,
        @Field("languageId") languageId: Int
    ): Flowable<ResultData<ArrayList<WithdrawRecord>>>

    //房源列表
    @FormUrlEncoded
    @POST("house/getHouseList")
    fun getHouseList(
        @Field("citycode") citycode: String,
        @Field("regionId") regionId: Int?,
        @Field("houseTypeIds") houseTypeIds: String?,
        @Field("states") states: String?,
        @Field("housePriceIds") housePriceIds: String?,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<ArrayList<House>>>

    //房源搜索
    @FormUrlEncoded
    @POST("house/searchHouseList")
    fun searchHouseList(
        @Field("citycode") citycode: String,
        @Field("keywords") keywords: String,
        @Field("current") current: Int,
        @Field("size") size: Int
    ): Flowable<ResultData<ArrayList<House>>>
}
