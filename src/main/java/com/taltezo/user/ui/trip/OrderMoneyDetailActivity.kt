package com.taltezo.user.ui.trip

import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Order
import com.taltezo.user.network.entity.OrderCollectfee
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_order_money_detail.*

/**
 * The fare breakdown of the order in the "orderId" extra: one line per collected fee, the total,
 * the distance and the time of the service.
 */
class OrderMoneyDetailActivity : TransparentStatusBarActivity() {
    private val orderId by lazy { intent.getIntExtra("orderId", 0) }

    override fun setContentView(): Int = R.layout.activity_order_money_detail

    override fun initView() {
        setTitle("费用明细")
        showDialog()
        HttpManager.getOrderInfoById(orderId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        data?.let {
                            tv_money.text = String.format("¥%.2f", it.orderMoney)
                            tv_distance.text = String.format("服务里程：%.1f公里", it.serviceDistance)
                            tv_duration.text = String.format("服务时长：%d分钟", it.serviceTime)
                            ll_fee.removeAllViews()
                            it.orderCollectfeeList.forEach { fee ->
                                val row = layoutInflater.inflate(R.layout.item_fee, ll_fee, false)
                                row.findViewById<TextView>(R.id.tv_fee_name).text = feeName(fee)
                                // The deposit paid ahead is taken off the charter fee, so the
                                // lines add up to the total.
                                row.findViewById<TextView>(R.id.tv_fee_money).text = String.format(if (fee.type == 5) "-¥%.2f" else "¥%.2f", fee.money)
                                ll_fee.addView(row)
                            }
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    override fun initClick() {
    }

    /**
     * The fee type's name; mileage and time fees also show how much was counted.
     */
    private fun feeName(fee: OrderCollectfee): String = when (fee.type) {
        1 -> "起步价"
        2 -> String.format("里程费（%.1f公里）", fee.duration)
        3 -> String.format("时长费（%.0f分钟）", fee.duration)
        4 -> "包车费"
        5 -> "已付定金"
        else -> "其他费用"
    }
}
