package com.taltezo.user.util.pay

import android.app.Activity
import cn.sinata.xldutils.defaultScheduler
import com.alipay.sdk.app.PayTask
import com.taltezo.user.utils.pay.PayInfo
import com.taltezo.user.utils.pay.PayListener
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Flowable

/**
 * Hands WeChat and Alipay payments to their SDKs and tells the listeners the outcome on the main
 * thread.
 */
object PayUtil : IWXAPIEventHandler {
    private val listeners = arrayListOf<PayListener>()
    private var api: IWXAPI? = null

    fun addPayListener(listener: PayListener) {
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun removePayListener(listener: PayListener) {
        listeners.remove(listener)
    }

    fun initWeChatPay(activity: Activity, appId: String) {
        api = WXAPIFactory.createWXAPI(activity, appId)
        api?.registerApp(appId)
        api?.handleIntent(activity.intent, this)
    }

    fun weChatPay(info: PayInfo) {
        val req = PayReq()
        req.appId = info.appid
        req.partnerId = info.partnerid
        req.prepayId = info.prepayid
        req.packageValue = info.packageValue
        req.nonceStr = info.noncestr
        req.timeStamp = info.timestamp
        req.sign = info.sign
        // Without WeChat the request is not sent, so nothing was paid.
        if (api?.sendReq(req) != true)
            tell(false)
    }

    override fun onResp(resp: BaseResp) {
        tell(resp.errCode == BaseResp.ErrCode.ERR_OK)
    }

    /**
     * payV2 blocks until Alipay answers, so it runs off the main thread; "9000" means paid.
     */
    fun aliPay(activity: Activity, orderInfo: String) {
        Flowable.fromCallable { PayTask(activity).payV2(orderInfo, true) }
                .defaultScheduler()
                .subscribe { tell(it["resultStatus"] == "9000") }
    }

    fun unregisterApp() {
        api?.unregisterApp()
        api = null
    }

    private fun tell(paid: Boolean) {
        listeners.toList().forEach {
            if (paid) it.onPaySuccess() else it.onPayCancel()
        }
    }
}
