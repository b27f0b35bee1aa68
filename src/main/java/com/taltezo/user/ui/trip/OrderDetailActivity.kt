/*
 * Shows one trip order, fetched by the id from the launching intent, and lets the rider pay it or
 * rate it depending on its state. getData loads the order and switches the layout on its state,
 * and the same state later picks which payment call the pay dialog's callback makes. A payment
 * ends in onPaySuccess, either directly after a balance payment or through the PayUtil listener
 * after a WeChat or Alipay round trip, and that either reloads the order or leaves the screen.
 * Star values and ticked tags collect in fields until the action button sends them, and the
 * listeners registered in initView are removed in onDestroy.
 */
package com.taltezo.user.ui.trip

import android.view.View
import android.widget.CheckBox
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible
import com.taltezo.user.R
import com.taltezo.user.dialog.PayDialog
import com.taltezo.user.interfaces.TripStateChangedListener
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.TripSocket
import com.taltezo.user.network.entity.Lable
import com.taltezo.user.network.entity.Order
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.util.pay.PayUtil
import com.taltezo.user.utils.pay.PayInfo
import com.taltezo.user.utils.pay.PayListener
import com.taltezo.user.views.RatingBar
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/**
 * Implements PayListener to hear the outcome of third-party payments and TripStateChangedListener
 * to hear trip socket events; of the socket events, only a price refresh does anything here.
 */
class OrderDetailActivity : TransparentStatusBarActivity(), PayListener, TripStateChangedListener {
    /**
     * Last order loaded by getData; it stays null until the first successful response, and the pay
     * paths and onPaySuccess read it with !!, so they run only after a load has succeeded.
     */
    var order: Order? = null
    /**
     * Read once on first use and 0 when the extra is absent; every request on this screen is keyed
     * by it.
     */
    val id: Int by lazy { intent.getIntExtra("id", 0) }
    /**
     * Star value from rating1; 0 means not rated yet, and the rating2 listener checks it before
     * showing the tags.
     */
    var score1: Int = 0
    /**
     * Star value from rating2; 0 means not rated yet, and the rating1 listener checks it before
     * showing the tags.
     */
    var score2: Int = 0
    /**
     * Tag names from getLabel, in server order; both the editable and the read-only tag lists
     * build one box per entry.
     */
    val labelList = arrayListOf<String>()
    /**
     * Names of the boxes currently ticked in the editable tag list, in tick order; joined with
     * commas into the evaluate content.
     */
    val checkList = arrayListOf<String>()
    /**
     * Kept so onPaySuccess can close the dialog after any payment way.
     */
    var payDialog: PayDialog? = null
    /**
     * Passed to PayDialog as isDing; getData sets it true for states 2 and 12 and nothing on this
     * screen sets it back to false.
     */
    var isDing:Boolean=false
    override fun setContentView(): Int = R.layout.activity_order_detail

    /**
     * A socket price refresh reloads the whole order, so the amounts and the state-driven layout
     * follow the server.
     */
    override fun onPriceRefresh(con: JSONObject) {
        getData()
    }

    /**
     * The remaining trip socket events are ignored on this screen.
     */
    override fun onPriceSeted(con: JSONObject) {
    }

    override fun onResponse(con: JSONObject) {
    }

    override fun onWaitingResponse(con: JSONObject) {
    }

    override fun initClick() {
        tv_see_detail.setOnClickListener {
            startActivity<OrderMoneyDetailActivity>("orderId" to id)
        }

        // Changing either bar calls inputLable, which rebuilds the boxes and clears checkList, so
        // tags ticked earlier are dropped whenever a rating changes again.
        rating1.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingCount: Float) {
                // Changes are ignored while the bar's clickable flag is off.
                if (!rating1.clickable)
                    return
                // The other bar's score is tested before this one is stored, so the button and
                // tags appear only once the other bar already has a value; e.g. rating the car 4
                // first and then the driver 5 shows them on the second change.
                if (score2 != 0)
                    tv_action.visible()
                if (score2 != 0)
                    inputLable()
                // The float is truncated, so a value of 4.5 is stored as 4.
                score1 = ratingCount.toInt()
            }

        })

        rating2.setOnRatingChangeListener(object : RatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingCount: Float) {
                if (!rating2.clickable)
                    return
                if (score1 != 0)
                    tv_action.visible()
                if (score1 != 0)
                    inputLable()
                score2 = ratingCount.toInt()
            }

        })

        // One button serves two jobs, chosen by its current text: the pay text opens the pay
        // dialog, and any other text sends the rating.
        tv_action.setOnClickListener {
            if (tv_action.text == "立即支付") {
                // The user's info is fetched on each tap so the dialog receives the current gold
                // as its balance.
                HttpManager.getUserInfo(userId)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<UserInfo>(this@OrderDetailActivity) {
                            override fun onSuccess(msg: String?, data: UserInfo?) {
                                if (data != null) {
                                    payDialog = PayDialog()
                                    payDialog?.let {
                                        // State 2 charges earnestMoney under the deposit title;
                                        // every other state charges orderMoney with an empty
                                        // title. payWay is always passed as 1.
                                        it.arguments = bundleOf("payWay" to 1,
                                                "money" to if (order!!.state == 2) order!!.earnestMoney else order!!.orderMoney,
                                                "balance" to data.gold,
                                                "isDing" to isDing,
                                                "title" to if (order!!.state == 2) "支付定金" else "")
                                    }
                                    payDialog?.setCallback(object : PayDialog.Callback {
                                        // The dialog returns the chosen way and amount; only state
                                        // 8 uses the dialog's amount, payDing and payCancel take
                                        // theirs from order, and any other state does nothing.
                                        override fun onOk(payWay: Int, money: Int) {
                                            when (order?.state) {
                                                12 -> {
                                                    payCancel(payWay)
                                                }
                                                2 -> {
                                                    payDing(payWay)
                                                }
                                                8 -> {
                                                    payOrder(payWay, money)
                                                }
                                            }
                                        }
                                    })
                                    payDialog?.show(supportFragmentManager, "pay")
                                }
                                // Runs whether or not data came back, so a null user just closes
                                // the progress dialog without opening the pay dialog.
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                            }
                        })

            } else {
                // Ticked tags are joined with commas and the trailing comma removed; e.g. ticks A
                // then B give "A,B", and no ticks give an empty string.
                showDialog()
                val contentBuilder = StringBuilder()
                checkList.forEach { contentBuilder.append(it + ",") }
                val content = if (contentBuilder.isEmpty()) {
                    ""
                } else {
                    contentBuilder.deleteCharAt(contentBuilder.lastIndex).toString()
                }
                // Sends both star values and the tags for this order; on success getData reloads
                // so the layout follows the order's new state.
                HttpManager.evaluate(id, score1, score2, content)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                            override fun onSuccess(msg: String?, data: JsonObject?) {
                                myToast("评价成功")
                                getData()
                                dismissDialog()
                            }

                            override fun isShowToast(): Boolean {
                                return true
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                dismissDialog()
                            }
                        })
            }

        }

    }

    /**
     * Called by PayUtil after a third-party payment and directly after a balance payment. order is
     * not reloaded in between, so a state of 2 here means a deposit was just paid: that opens
     * TripActivity for this id and closes this screen; any other state reloads.
     */
    override fun onPaySuccess() {
        myToast("支付成功")
        payDialog?.dismissAllowingStateLoss()
        if (order!!.state == 2) {
            startActivity<TripActivity>("id" to id)
            finish()
        } else getData()
    }

    /**
     * A cancelled third-party payment leaves the screen and the open pay dialog as they are.
     */
    override fun onPayCancel() {

    }

    /**
     * Labels are requested before the order so a rated order can tick its tags; if the order
     * answers first in state 10, getLabel calls getData again once the names arrive.
     */
    override fun initView() {
        getLabel()
        // Complaint button at index 0; several states hide it in getData.
        titleBar.addRightButton("投诉司机", 0, View.OnClickListener {
            startActivity<TousuActivity>("id" to id)
        })
        titleBar.getRightButton(0)?.setTextColorResource(R.color.colorPrimaryDark)
        // PayUtil and TripSocket keep this activity as a listener until onDestroy removes it.
        PayUtil.addPayListener(this)
        TripSocket.addListener(this)
        // WeChat pay is set up before any payment can start; onDestroy calls unregisterApp to undo
        // it.
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")
        getData()
    }

    /**
     * Loads the order, stores it in order and redraws. Views are changed but never reset first, so
     * on a reload anything made visible for an earlier state stays visible unless the new state's
     * branch changes it.
     */
    fun getData() {
        HttpManager.getOrderInfoById(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        data?.let {
                            order = it
                            tv_start.text = it.startName
                            tv_end.text = it.endName
                            // rideTime is shown as month, day, hour and minute.
                            tv_time.text = it.rideTime.toTime("MM月dd日 HH:mm")
                            // The driver block appears only once the order carries a driver name.
                            if (it.driverName.isNotEmpty()) {
                                group_driver.visible()
                                iv_head.setImageURI(it.driverHead)
                                tv_name.text = it.driverName
                                tv_car_num.text = it.plateNumber
                                tv_car_info.text = it.brandName
                                // One decimal place, e.g. 4.86 is shown as 4.9.
                                tv_score.text = String.format("%.1f", it.score)
                                tv_count.text = String.format("%d单", it.receiveNumber)
                                // The listener is set again on each load and dials the driverPhone
                                // of the latest data.
                                iv_call.setOnClickListener {
                                    callPhone(this@OrderDetailActivity, data.driverPhone)
                                }
                            }
                            // Type 2 orders show a head count, e.g. number 3 is shown as "3人".
                            if (it.type == 2) {
                                tv_person.visible()
                                tv_person.text = it.number.toString() + "人"
                            }
                            // Each state sets its own title, amount and buttons; a state not
                            // listed here leaves the layout as it was.
                            when (it.state) {
                                // State 12 shows orderMoney with the pay and cancel views, hides
                                // the detail link and the complaint button, and its payment goes
                                // through payCancel.
                                12 -> {
                                    title = "支付费用"
                                    tv_money.text = String.format("¥%.2f", it.orderMoney)
                                    tv_action.visible()
                                    tv_cancel.visible()
                                    tv_see_detail.gone()
                                    titleBar.getRightButton(0)?.gone()
                                    isDing=true
                                }
                                11 -> {
                                    //已取消
                                    title = "已取消"
                                    titleBar.getRightButton(0)?.gone()
                                    tv_action.gone()
                                    tv_see_detail.gone()
                                    // Type 1 shows one amount; other types get a breakdown whose
                                    // returned amount is deposit minus charge, e.g. a 50.00
                                    // deposit and a 20.00 charge show 30.00.
                                    if (it.type == 1) {
                                        tv_hint.gone()
                                        tv_cancel.visible()
                                        tv_money.text = String.format("¥%.2f", it.orderMoney)
                                    } else {
                                        tv_hint.text = "费用明细"
                                        cl_pack_cancel.visible()
                                        tv_money.gone()
                                        tv_money_ding.text = String.format("%.2f元", it.earnestMoney)
                                        tv_money_cancel.text = String.format("%.2f元", it.orderMoney)
                                        tv_money_return.text = String.format("%.2f元", it.earnestMoney - it.orderMoney)
                                    }
                                }
                                10 -> {
                                    //评价完成
                                    title = "评价"
                                    tv_money.text = String.format("¥%.2f", it.orderMoney)
                                    // Both bars stop taking input so the saved rating is only
                                    // displayed.
                                    rating1.isClickable = false
                                    tv_title1.text = "评价详情"
                                    rating2.isClickable = false
                                    tv_action.gone()
                                    tv_hint.gone()
                                    rating1.setStar(it.driverScore)
                                    rating2.setStar(it.carScore)
                                    cl_evaluate.visible()
                                    // Read-only tags: the boxes are rebuilt and a box is ticked
                                    // when its name appears in the saved comma-separated content,
                                    // the same format the evaluate request sends.
                                    fl_label.removeAllViews()
                                    val split = it.content.split(",")
                                    // Inside this loop it is the label name, not the order.
                                    labelList.forEach {
                                        val box = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
                                        box.text = it
                                        box.isEnabled = false
                                        if (split.contains(it))
                                            box.isChecked = true
                                        fl_label.addView(box)
                                    }
                                }
                                9 -> {
                                    //待评价
                                    tv_money.text = String.format("¥%.2f", it.orderMoney)
                                    title = "评价"
                                    tv_hint.gone()
                                    // The text is switched away from the pay text so a later tap
                                    // sends the rating, but the button stays hidden until both
                                    // bars have a value.
                                    tv_action.text = "匿名评价"
                                    tv_action.gone()
                                    cl_evaluate.visible()
                                }
                                8 -> {
                                    //支付尾款
                                    title = "支付费用"
                                    tv_money.text = String.format("¥%.2f", it.orderMoney)
                                    tv_action.visible()
                                    // Only type 2 changes the hint; other types keep the layout's
                                    // hint text.
                                    if (it.type == 2)
                                        tv_hint.text = "请支付尾款"
                                }
                                2 -> {
                                    //待付定金
                                    title = "支付定金"
                                    titleBar.getRightButton(0)?.gone()
                                    tv_pack_hint.visible()
                                    // The deposit state shows earnestMoney, and isDing tells the
                                    // dialog that this is a deposit payment.
                                    tv_money.text = String.format("¥%.2f", it.earnestMoney)
                                    isDing=true
                                    tv_action.visible()
                                }
                            }
                        }
                        // Runs even when data is null, so a missing order only closes the progress
                        // dialog.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    //获得标签
    private fun getLabel() {
        // Cleared before the request so that a second call does not append duplicate names.
        labelList.clear()
        HttpManager.getLabelList()
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Lable>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Lable>?) {
                        data?.let {
                            labelList.addAll(it.map { it.name })
                        }
                        // A rated order shown before the names came is shown again with its boxes.
                        if (order?.state == 10) getData()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    /**
     * Rebuilds editable boxes for every label and starts checkList empty; each box adds or removes
     * its own text as it is toggled, so checkList always matches the ticked boxes.
     */
    private fun inputLable() {
        fl_label.removeAllViews()
        checkList.clear()
        labelList.forEach {
            val box = layoutInflater.inflate(R.layout.item_score_label, null) as CheckBox
            box.text = it
            box.setOnCheckedChangeListener { b, isChecked ->
                if (isChecked)
                    checkList.add(box.text.toString())
                else checkList.remove(box.text.toString())
            }
            fl_label.addView(box)
        }

    }

    /**
     * Way 3 pays from the balance and calls onPaySuccess directly; any other way fetches PayInfo
     * for the given amount and hands it to WeChat when the way is 1, otherwise to Alipay with its
     * orderInfo, and those results come back through the PayUtil listener.
     */
    fun payOrder(way: Int, money: Int) {
        if (way == 3) {
            //余额支付
            HttpManager.payOrderByBalance(id, money)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            onPaySuccess()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        } else {
            HttpManager.getOrderPayInfo(id, money, way)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: PayInfo?) {
                            data?.let {
                                // Any way other than 1 and 3 reaches Alipay.
                                if (way == 1)
                                    PayUtil.weChatPay(it)
                                else PayUtil.aliPay(this@OrderDetailActivity, it.orderInfo)
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }

    }

    //支付定金
    fun payDing(way: Int) {
        // Same split as payOrder but for the deposit: the amount is always order's earnestMoney,
        // not the amount the dialog returned.
        if (way == 3) {
            //余额支付
            HttpManager.payDepositByBalance(id, order!!.earnestMoney)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            onPaySuccess()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        } else {
            // Third-party deposit payments finish in onPaySuccess through PayUtil, which then
            // opens TripActivity because the state is still 2.
            HttpManager.getDepositPayInfo(id, order!!.earnestMoney, way)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: PayInfo?) {
                            data?.let {
                                if (way == 1)
                                    PayUtil.weChatPay(it)
                                else PayUtil.aliPay(this@OrderDetailActivity, it.orderInfo)
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Same split again for state 12: the amount is order's orderMoney, and userId is sent along
     * with the order id.
     */
    fun payCancel(way: Int) {
        if (way == 3) {
            //余额支付
            HttpManager.payCancelBalance(id, userId, order!!.orderMoney)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            onPaySuccess()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        } else {
            // For way 1 the returned PayInfo goes to WeChat, otherwise its orderInfo goes to
            // Alipay, as in the other pay methods.
            HttpManager.cancelOrderPay(id, userId, order!!.orderMoney, way)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<PayInfo>(this) {
                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onSuccess(msg: String?, data: PayInfo?) {
                            data?.let {
                                if (way == 1)
                                    PayUtil.weChatPay(it)
                                else PayUtil.aliPay(this@OrderDetailActivity, it.orderInfo)
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Removes the listeners added in initView and releases the WeChat registration, so PayUtil and
     * TripSocket no longer call back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        TripSocket.removeListener(this)
        PayUtil.unregisterApp()
    }
}
