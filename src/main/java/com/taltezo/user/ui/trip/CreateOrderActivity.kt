/*
 * Shows a trip between two points from the launching intent on a static map, offers priced car
 * types and submits a ride order that opens TripActivity. initView picks the mode from isSpecial,
 * starts an asynchronous drive-route search whose result arrives in onDriveRouteSearched, and
 * loads prices into the shared cars list that the adapter displays. The submit button validates
 * the user's choices and may first fetch user info once to show a real-name tip. sendOrder then
 * posts the order, using cars[adapter.checked] as the chosen car. Each lifecycle callback is
 * forwarded to the map view.
 */
package com.taltezo.user.ui.trip

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import cn.sinata.amaplib.overlay.DrivingRouteOverlay
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.toTime

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.taltezo.user.R
import com.taltezo.user.dialog.ChooseCountDialog
import com.taltezo.user.dialog.ChooseTimeDialog
import com.taltezo.user.dialog.ChooseWayDialog
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.dialog.UpdatePhoneDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.CarType
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.RealNameActivity
import com.taltezo.user.ui.trip.adapter.TypeAdapter

import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_create_order.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

/**
 * The activity registers itself as the route-search listener in setRoute; only the drive callback
 * draws anything.
 */
class CreateOrderActivity : TransparentStatusBarActivity(), RouteSearch.OnRouteSearchListener {

    /**
     * Order time in epoch milliseconds, where 0 means "now". It sets the tv_time label, the time
     * string sent in sendOrder and the 1-or-2 argument derived from it there.
     */
    private var time: Long = 0
    /**
     * Defaults to true when the extra is missing. It switches the visible rows, the price
     * endpoint, the submit checks, whether the real-name flag is cleared on dismiss, and the order
     * type (1 or 2).
     */
    val isSpecial by lazy { intent.getBooleanExtra("isSpecial", true) }
    /**
     * Each coordinate falls back to 0.0 when its extra is absent, so a missing extra still yields
     * a point on the map and in every request.
     */
    private val startLat by lazy { intent.getDoubleExtra("startLat", 0.0) }
    private val startLon by lazy { intent.getDoubleExtra("startLon", 0.0) }
    private val endLat by lazy { intent.getDoubleExtra("endLat", 0.0) }
    private val endLon by lazy { intent.getDoubleExtra("endLon", 0.0) }
    /**
     * getStringExtra returns null when the key is absent, and the value is passed on to sendOrder
     * unchanged.
     */
    private val startName by lazy { intent.getStringExtra("startName") }
    private val endName by lazy { intent.getStringExtra("endName") }
    private val aMap by lazy { mMapView.map }
    /**
     * Keeps the currently drawn route so that a later search result can remove it before drawing a
     * new one.
     */
    private var drivingRouteOverlay: DrivingRouteOverlay? = null
    /**
     * Stays null until the user picks a value. Both fields are required before submitting in
     * non-special mode, and each is sent as 0 when still null.
     */
    private var count: Int? = null
    private var calculatorWay: Int? = null


    override fun setContentView() = R.layout.activity_create_order


    override fun initClick() {
        tv_rule.setOnClickListener {
            showDialog()
            // The agreement is fetched on every tap, and its "context" field is opened as the page
            // URL in H5Activity.
            HttpManager.getAgreement(1)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            data?.let {
                                startActivity<H5Activity>("title" to "用户协议", "url" to it.optString("context"), "type" to 1)
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
        iv_back.setOnClickListener { finish() }
        fl_police.setOnClickListener {
            showDialog()
            // The emergency number is read from the home-page config on each tap, under the key
            // "callPolce" exactly as the server returns it.
            HttpManager.getHomePageConfig()
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            data?.let {
                                callPhone(this@CreateOrderActivity, it.optString("callPolce"))
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
        // Single selection: checked holds the tapped position, and a full refresh redraws every
        // item so the old highlight clears. The value -1 means nothing is selected.
        adapter.setOnItemClickListener { _, position ->
            adapter.checked = position
            adapter.notifyDataSetChanged()
        }
        fl_time.setOnClickListener {
            showDialog()
            HttpManager.getHomePageConfig()
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            data?.let {
                                // Only one of these limits is used. Special mode sends
                                // zReserveTime as the dialog's "days" argument, and the other mode
                                // sends bReserveTime.
                                val zTime = it.optInt("zReserveTime")
                                val bTime = it.optInt("bReserveTime")
                                val dialog = ChooseTimeDialog()
                                dialog.arguments = bundleOf("days" to if (isSpecial) zTime else bTime)
                                dialog.setCallback(object : ChooseTimeDialog.Callback {
                                    override fun onOk(time: Long) {
                                        // Storing a non-zero time makes sendOrder send this
                                        // formatted time instead of the current time, and switch
                                        // its flag argument from 1 to 2.
                                        this@CreateOrderActivity.time = time
                                        tv_time.text = time.toTime("MM月dd日 HH:mm")
                                    }

                                })
                                dialog.show(supportFragmentManager, "time")
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })

        }
        iv_msg.setOnClickListener {
            startActivity<MsgCenterActivity>()
        }
        fl_count.setOnClickListener {
            val dialog = ChooseCountDialog()
            dialog.setCallback(object : ChooseCountDialog.Callback {
                override fun onOk(count: Int) {
                    this@CreateOrderActivity.count = count
                    tv_count.text = "${this@CreateOrderActivity.count}人"
                    // Changing the passenger count re-prices the trip. In non-special mode this
                    // clears the list and resets the selection.
                    getCarsMoney()
                }

            })
            dialog.show(supportFragmentManager, "count")
        }
        fl_way.setOnClickListener {
            val dialog = ChooseWayDialog()
            dialog.setCallback(object : ChooseWayDialog.Callback {
                override fun onOk(item: String) {
                    tv_way.text = item
                    // Only the exact label "按时间计费" maps to 1; any other label maps to 2.
                    calculatorWay = if (item == "按时间计费") {
                        1
                    } else {
                        2
                    }
                    getCarsMoney()
                }

            })
            dialog.show(supportFragmentManager, "way")
        }
        tv_action.setOnClickListener {
            // The checks run in order: car type, then the agreement box in special mode, then
            // count and billing way in non-special mode. The first failure shows a toast and
            // returns while the button is still enabled.
            if (adapter.checked == -1) {
                myToast("请选择车辆类型")
                return@setOnClickListener
            }
            if (isSpecial) {
                if (!cb_rule.isChecked) {
                    myToast("请阅读并同意《畅行约车用户服务协议》")
                    return@setOnClickListener
                }
            }
            if (!isSpecial) {
                if (count == null) {
                    myToast("请选择出行人数")
                    return@setOnClickListener
                }
                if (calculatorWay == null) {
                    myToast("请选择计费方式")
                    return@setOnClickListener
                }
            }

            // Disabled before any request so repeated taps can't start a second submission. It is
            // re-enabled on request errors, on tip dismissal and when no phone is stored.
            tv_action.isEnabled = false
            // The user-info check runs only while needRealName is true. If isAuthentication is 1,
            // a tip dialog appears and nothing is sent. Any other value clears the flag and
            // submits at once.
            if (needRealName) {
                HttpManager.getUserInfo(userId)
                        .defaultScheduler()
                        .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                            override fun onSuccess(msg: String?, data: UserInfo?) {
                                data?.let {
                                    if (it.isAuthentication == 1) {
                                        val dialog = TipDialog()
                                        dialog.arguments = bundleOf("msg" to "为了保障您的乘车安全，建议\n您进行实名认证！", "ok" to "去认证", "cancel" to "暂不认证")
                                        dialog.setCallback(object : TipDialog.OnClickCallback {
                                            override fun onOk() {
                                                startActivity<RealNameActivity>()
                                            }

                                            override fun onCancel() {

                                            }

                                        })
                                        // Dismissing the tip never submits the order, so the user
                                        // has to tap again. In special mode the flag is cleared so
                                        // the next tap goes straight to sendOrder. In the other
                                        // mode the flag stays true, so the fetch and the tip
                                        // repeat on every tap.
                                        dialog.setDissmissCallback(object : TipDialog.OnDissmiss {
                                            override fun onDismiss() {
                                                if (isSpecial)
                                                    needRealName = false
                                                tv_action.isEnabled = true
                                            }

                                        })
                                        dialog.show(supportFragmentManager, "tip")
                                    } else {
                                        // Clearing the flag lets later taps (for example after a
                                        // failed order) skip the user-info fetch.
                                        needRealName = false
                                        sendOrder()
                                    }
                                }

                                dismissDialog()
                            }

                            override fun onError(code: Int, msg: String) {
                                super.onError(code, msg)
                                tv_action.isEnabled = true
                                dismissDialog()
                            }
                        })
            } else {
                sendOrder()
            }
        }

    }

    /**
     * Starts true, so the first submission always goes through the user-info request.
     */
    private var needRealName = true

    override fun initView() {
        // In special mode the count and billing-way rows are hidden. Those values are only sent to
        // the bcCostCalculation pricing call and for validation in the other mode.
        titleBar.gone()
        if (isSpecial) {
            tv_action.text = getString(R.string.call_special)
            ll_rule.visible()
            fl_count.gone()
            fl_way.gone()
        }
        initMap()
        lv_type.layoutManager = LinearLayoutManager(this@CreateOrderActivity, RecyclerView.HORIZONTAL, false)
        lv_type.adapter = adapter
        // Initial price load. In non-special mode count and calculatorWay are still null at this
        // point and are passed as null.
        getCarsMoney()
        time = intent.getLongExtra("time", 0)
        // A time of 0 shows "现在". Any other value is formatted as month, day, hour and minute.
        tv_time.text = if (time == 0L) "现在" else time.toTime("MM月dd日 HH:mm")
    }


    /**
     * The adapter wraps this same list instance, so in-place changes followed by a notify update
     * the view. sendOrder indexes it with adapter.checked.
     */
    val cars = arrayListOf<CarType>()
    val adapter by lazy { TypeAdapter(cars) }

    /**
     * Called from onResume, so the message icon is refreshed each time the screen returns to the
     * foreground. A positive "unread" value selects the unread icon.
     */
    private fun getUnRedMsg() {
        HttpManager.unreadMessage(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            if (it.optInt("unread") > 0) {
                                iv_msg.imageResource = R.mipmap.unread
                            } else {
                                iv_msg.imageResource = R.mipmap.message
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

    /**
     * All gestures and controls are turned off, so the map acts as a fixed preview of the route.
     */
    private fun initMap() {
        aMap.uiSettings.isCompassEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isScaleControlsEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.uiSettings.setGestureScaleByMapCenter(false)
        aMap.uiSettings.isScrollGesturesEnabled = false
        val startLatLng = LatLng(startLat, startLon)
        val endLatLng = LatLng(endLat, endLon)

        // The search is asynchronous, so the markers and camera move below happen before any route
        // is drawn.
        setRoute(LatLonPoint(startLat, startLon), LatLonPoint(endLat, endLon))


        aMap.addMarker(MarkerOptions().position(startLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.coord_origin)))

        aMap.addMarker(MarkerOptions().position(endLatLng).icon(BitmapDescriptorFactory.fromResource(R.mipmap.coord_terminus)))
        val builder = LatLngBounds.builder()
        builder.include(startLatLng)
        builder.include(endLatLng)
        // Fits both endpoints with 380 px padding. onDriveRouteSearched later re-frames the map
        // with zoomToSpan if a route arrives.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 380))
    }

    private fun setRoute(start: LatLonPoint, end: LatLonPoint) {
        val fromAndTo = RouteSearch.FromAndTo(start, end)
        // Drive mode 0 is used, with no pass-by points, no avoid polygons and an empty avoid-road
        // string.
        val query = RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "")
        val routeSearch = RouteSearch(this)
        routeSearch.calculateDriveRouteAsyn(query)
        routeSearch.setRouteSearchListener(this)
    }

    /**
     * Special mode appends results without clearing. Its only caller there is initView, because
     * the count and way rows that also call this are hidden in that mode. Non-special mode
     * replaces the whole list.
     */
    fun getCarsMoney() {
        if (isSpecial) {
            HttpManager.carTypesMoney(startLat, startLon, endLat, endLon)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<ArrayList<CarType>>(this) {
                        override fun onSuccess(msg: String?, data: ArrayList<CarType>?) {
                            data?.let {
                                cars.addAll(it)
                                adapter.notifyDataSetChanged()
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        } else {
            HttpManager.bcCostCalculation(startLat, startLon, endLat, endLon, count, calculatorWay)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<ArrayList<CarType>>(this) {
                        override fun onSuccess(msg: String?, data: ArrayList<CarType>?) {
                            data?.let {
                                // The prices depend on count and billing way, so the old list and
                                // its selected index are dropped. Otherwise a stale position could
                                // index the new list in sendOrder.
                                cars.clear()
                                adapter.checked = -1
                                cars.addAll(it)
                                adapter.notifyDataSetChanged()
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

    fun sendOrder() {
        // If the stored phone is empty, the bind-phone dialog is shown, the button is re-enabled
        // and no order is sent.
        val phone = SPUtils.instance().getString("userPhone")
        if (phone.isEmpty()) {
            UpdatePhoneDialog().show(supportFragmentManager, "bind")
            tv_action.isEnabled = true
            return
        }
        // The order type is 1 when isSpecial is true, else 2. With time 0 the current time is
        // formatted and the flag is 1; otherwise the chosen time is sent and the flag is 2.
        // isGohere defaults to 1, and count and way default to 0.
        HttpManager.sendOrder(if (isSpecial) 1 else 2, startLon, startLat, endLon, endLat, startName, endName, if (time == 0L) System.currentTimeMillis().toTime() else time.toTime(), cars[adapter.checked].carBrandId, userId, if (time == 0L) 1 else 2,
                intent.getIntExtra("isGohere", 1), count ?: 0, calculatorWay ?: 0)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A missing data object or orderId yields id 0, which is still passed to
                        // TripActivity.
                        val id = data?.optInt("orderId") ?: 0
                        startActivity<TripActivity>("id" to id)
                        // Finishing takes this screen off the back stack once the trip screen is
                        // open.
                        finish()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        tv_action.isEnabled = true
                        dismissDialog()
                    }
                })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MapView needs its lifecycle forwarded, including the saved state here and in
        // onSaveInstanceState.
        mMapView.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        getUnRedMsg()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }


    override fun onDestroy() {
        // The null check guards the synthetic view lookup before the map resources are released.
        if (mMapView != null)
            mMapView.onDestroy()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
        // Only errorCode 1000 is handled. With any other code, the earlier overlay stays and the
        // map keeps just the two markers.
        if (errorCode == 1000) {
            if (drivingRouteOverlay != null) {
                drivingRouteOverlay!!.removeFromMap()
            }
            if (result?.paths != null && result.paths.size > 0) {
                // Only the first returned path is drawn, in red with node icons hidden. The map is
                // then zoomed to it with padding of 50, 500, 50 and 400.
                val drivePath = result.paths[0]
                drivingRouteOverlay = DrivingRouteOverlay(this, aMap, drivePath, result.startPos, result.targetPos
                )
                drivingRouteOverlay!!.setNodeIconVisibility(false)
                drivingRouteOverlay!!.addToMap(Color.parseColor("#FF3A3A"))
                drivingRouteOverlay!!.zoomToSpan(50, 500, 50, 400)
            }
        }
    }

    /**
     * Only drive queries are issued by setRoute, so this callback and the two below do nothing.
     */
    override fun onBusRouteSearched(p0: BusRouteResult?, p1: Int) {

    }


    override fun onRideRouteSearched(p0: RideRouteResult?, p1: Int) {

    }


    override fun onWalkRouteSearched(p0: WalkRouteResult?, p1: Int) {

    }

    companion object {
        /**
         * Packs every value under the keys read by the lazy properties. Passing time 0 makes the
         * order immediate.
         */
        fun start(act: BaseActivity, startLat: Double, startLon: Double, endLat: Double, endLon: Double, startName: String, endName: String, isSpecial: Boolean, time: Long, isGohere: Int) {
            act.startActivity<CreateOrderActivity>("startLat" to startLat,
                    "startLon" to startLon,
                    "endLat" to endLat,
                    "endLon" to endLon,
                    "startName" to startName,
                    "endName" to endName,
                    "isSpecial" to isSpecial, "isGohere" to isGohere, "time" to time)
        }
    }
}
