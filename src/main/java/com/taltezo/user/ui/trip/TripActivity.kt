/*
 * Shows an order in progress and keeps it current. initView registers the activity with TripSocket
 * and loads the order by id. Every push callback, and a confirmed cancellation, calls getData
 * again, which redraws status, route, driver block and cancel button. getData also decides the
 * hand-off: a loaded state outside the accepted set opens OrderDetailActivity and finishes this
 * screen. order holds the last drawn result, and only the cancel and call buttons read it.
 */
package com.taltezo.user.ui.trip

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.visible
import com.taltezo.user.R
import com.taltezo.user.interfaces.TripMessageListener
import com.taltezo.user.interfaces.TripStateChangedListener
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.TripSocket
import com.taltezo.user.network.entity.Order
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_trip.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.json.JSONObject

/**
 * The live trip, loaded by the "id" extra, for states 1 and 3..7: waiting for a price or a
 * driver, the driver on the way or arrived, in service. Every trip push reloads it; once the
 * order leaves these states the order details take over.
 */
class TripActivity : TransparentStatusBarActivity(), TripStateChangedListener, TripMessageListener {
    /**
     * Order id from the caller; 0 when the extra is missing.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }
    private var order: Order? = null

    override fun setContentView(): Int = R.layout.activity_trip

    override fun initView() {
        setTitle("行程")
        // Paired with removeListener in onDestroy, so pushes reload the order for as long as the
        // activity lives.
        TripSocket.addListener(this)
        getData()
    }

    override fun initClick() {
        tv_cancel.setOnClickListener {
            order?.let {
                // Request code 1 is what onActivityResult checks; isSpecial is true for orders of
                // type 1.
                startActivityForResult<CancelOrderActivity>(1, "id" to id, "isSpecial" to (it.type == 1))
            }
        }
        tv_call.setOnClickListener {
            order?.let { callPhone(this, it.driverPhone) }
        }
    }

    private fun getData() {
        HttpManager.getOrderInfoById(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<Order>(this) {
                    override fun onSuccess(msg: String?, data: Order?) {
                        dismissDialog()
                        // A response that arrives after the screen began finishing is dropped, for
                        // example after an earlier reload has already opened the details.
                        if (isFinishing)
                            return
                        data?.let {
                            // States 1 and 3..7 stay here; state 2 or 8, for example, opens
                            // OrderDetailActivity.
                            if (!(it.state in 3..7 || it.state == 1)) {
                                startActivity<OrderDetailActivity>("id" to id)
                                finish()
                                // Returning skips the drawing, so order keeps its previous value.
                                return
                            }
                            order = it
                            tv_status.text = it.statusStr
                            tv_start.text = it.startName
                            tv_end.text = it.endName
                            // A driver name means a driver has taken the order.
                            if (it.driverName.isNotEmpty()) {
                                ll_driver.visible()
                                tv_driver_name.text = it.driverName
                                tv_car_info.text = it.brandName + " " + it.carColor
                                tv_plate.text = it.plateNumber
                            } else {
                                ll_driver.gone()
                            }
                            // Once in service the trip can no longer be cancelled.
                            if (it.state == 7) tv_cancel.gone() else tv_cancel.visible()
                        }
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    /**
     * A cancelled order is reloaded, which moves on to the order details.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed cancellation reloads; any other result leaves the screen as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            getData()
    }

    /**
     * Each push callback ignores its payload and reloads the whole order from the server.
     */
    override fun onWaitingResponse(con: JSONObject) {
        getData()
    }

    override fun onResponse(con: JSONObject) {
        getData()
    }

    override fun onPriceRefresh(con: JSONObject) {
        getData()
    }

    override fun onPriceSeted(con: JSONObject) {
        getData()
    }

    override fun onCancel(obj: JSONObject) {
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        TripSocket.removeListener(this)
    }
}
