/*
 * Lists the user's orders that can still be invoiced, lets them tick some or all, and sends the
 * total and ids of the ticked ones to SubmitTicketActivity. getData fills datas once. Each row tap
 * or select-all tap changes isChecked flags and then calls calculate. calculate rebuilds the money
 * and ids fields that the submit button reads, so it has to run after every change to the checks.
 * Request code 1 ties the submit launch to the removal of invoiced orders in onActivityResult.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.EnableOrder
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.adapter.ChooseTicketOrderAdapter

import kotlinx.android.synthetic.main.activity_make_ticket.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.textColorResource

/**
 * 开票
 */
class MakeTicketActivity : TransparentStatusBarActivity() {


    /**
     * The adapter shows this same list, so every in-place change here is followed by a notify
     * call.
     */
    private val datas = ArrayList<EnableOrder>()
    private val adapter by lazy { ChooseTicketOrderAdapter(datas) }

    override fun initView() {
        setTitle("开具发票")
        titleBar.addRightButton("历史开票", 0, View.OnClickListener {
            startActivity<TicketHistoryActivity>()
        })
        titleBar.getRightButton(0)?.textColorResource = R.color.colorPrimaryDark

        lv_order.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_order.layoutManager = LinearLayoutManager(this@MakeTicketActivity)
        lv_order.adapter = adapter
        getData()
    }


    override fun setContentView(): Int {
        return R.layout.activity_make_ticket
    }

    override fun initClick() {
        // Flips one order's flag and redraws only that row before recalculating the totals.
        adapter.setOnItemClickListener { view, i ->
            datas[i].isChecked = !datas[i].isChecked
            adapter.notifyItemChanged(i)
            calculate()
        }
        //全选
        cb_all.setOnClickListener {
            // The box's new state is copied onto every order, so select-all both ticks and unticks
            // the whole list.
            cb_all.isChecked = !cb_all.isChecked
            datas.forEach {
                it.isChecked = cb_all.isChecked
            }
            adapter.notifyDataSetChanged()
            calculate()
        }
        tv_action.setOnClickListener {
            // Request code 1 matches the check in onActivityResult. money and ids are whatever
            // calculate stored last.
            startActivityForResult<SubmitTicketActivity>(1, "money" to money, "ids" to ids)
        }
    }

    // The orders just invoiced are the checked ones; they leave the list.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            datas.removeAll { it.isChecked }
            adapter.notifyDataSetChanged()
            calculate()
        }
    }

    /**
     * Both are rebuilt from scratch by calculate. ids stays empty when no order is checked.
     */
    private var money = 0.0
    private var ids = ""

    private fun getData() {
        HttpManager.getCanInvoiceList(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Any>(this) {
                    override fun onSuccess(msg: String?, data: Any?) {
                        (data as ArrayList<EnableOrder>?)?.let {
                            datas.addAll(it)
                            //如果没有数据，显示无数据提示
                            if (datas.isEmpty()) {
                                lv_order.setLoadMoreText("暂无数据")
                            }
                            adapter.notifyDataSetChanged()
                        }
                        // The loading dialog is dismissed on both success and error.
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

    private fun calculate() {
        val builder = StringBuilder()
        money = 0.0
        ids = ""
        var isCheckAll = true
        var num = 0
        // Example: checked orders 12 (payMoney 10.5) and 15 (payMoney 20) give num 2, money 30.5,
        // a builder of "12,15," and then ids "12,15". An empty datas leaves isCheckAll true.
        datas.forEachIndexed { index, order ->
            if (order.isChecked) {
                num++
                money += order.payMoney
                builder.append("${order.orderId},")
            } else {
                isCheckAll = false
            }
        }
        cb_all.isChecked = isCheckAll
        // Strips the trailing comma; the guard keeps deleteCharAt off an empty builder.
        if (builder.isNotEmpty()) {
            ids = builder.deleteCharAt(builder.lastIndex).toString()
        }
        // %.2f rounds the total to two decimal places for display.
        tv_money.text = String.format("共 %d 笔订单，合计 %.2f 元", num, money)
    }

}
