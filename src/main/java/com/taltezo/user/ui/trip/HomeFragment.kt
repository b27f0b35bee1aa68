/*
 * Runs the home screen for booking a trip: a map whose centre sets the pickup point, two
 * service-type boxes, a now-or-reserve choice, and a destination picker that starts order
 * creation. When the map camera stops, getPoi searches around the new centre on an IO thread, then
 * writes the nearest result into startTip and tv_start. A pickup chosen from a list (request 1)
 * sets lat/lon and startByChoose, so the camera move it causes does not overwrite it. The
 * destination result (request 2) passes both points, the service type and the time to
 * CreateOrderActivity, and the lifecycle callbacks are forwarded to the MapView.
 */
package com.taltezo.user.ui.trip

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.ioScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.rxutils.ResultException
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.xldUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.taltezo.user.TaltezoApp
import com.taltezo.user.R
import com.taltezo.user.dialog.ChooseTimeDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Order
import com.taltezo.user.ui.MainActivity
import com.google.gson.JsonObject
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment(){

    /**
     * Pickup coordinates. 0.0/0.0 counts as no pickup yet, both in tv_end's check and in
     * onResume's visibility rules.
     */
    private var lat = 0.0
    private var lon =0.0

    /**
     * Nearest POI from the last search, or null when the search failed or found nothing.
     */
    var startTip : Tip? = null


    /**
     * Lazy, so mMapView is only read once the view exists; initMap is the first user and runs
     * after mMapView.onCreate.
     */
    private val aMap : AMap by lazy {
        mMapView.map
    }

    /**
     * Set when the pickup comes from the list. The next camera stop clears it, so only that one
     * stop skips the search.
     */
    private var startByChoose = false

    /**
     * Reservation time as given by ChooseTimeDialog.onOk. It is sent only when rb_now is not
     * checked.
     */
    private var time = 0L

    /**
     * Saved state kept from onCreate, because the map is created later, in onFirstVisibleToUser.
     */
    private var bundle : Bundle? = null

    override fun contentViewId(): Int = R.layout.fragment_home

    override fun onFirstVisibleToUser() {
        // The map must be created before initMap touches aMap through the lazy property.
        mMapView.onCreate(bundle)
        initMap()
        initClick()
    }

    private fun initClick(){
        iv_guide.setOnClickListener {
            (activity as MainActivity).judgePermission(1, Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // A tap that would uncheck cb_special checks it again and clears cb_pack, so the box
        // cannot be turned off by tapping it. cb_pack below mirrors this.
        cb_special.setOnClickListener {
            if(!cb_special.isChecked){
                cb_special.isChecked = true
                cb_pack.isChecked = false
                iv_center.setImageResource(R.mipmap.coord)
            }
        }
        cb_pack.setOnClickListener {
            if(!cb_pack.isChecked){
                cb_pack.isChecked = true
                cb_special.isChecked = false
                iv_center.setImageResource(R.mipmap.coord)
            }
        }
        // The time row shows only for a reservation, meaning any choice other than rb_now.
        rg.setOnCheckedChangeListener { _, checkedId ->
            fl_time.visibility = if(checkedId == R.id.rb_now) View.GONE else View.VISIBLE
        }

        fl_police.setOnClickListener {
            showDialog()
            // The config is fetched on every tap, and the loading dialog is dismissed on both the
            // success and the error path.
            HttpManager.getHomePageConfig().defaultScheduler().subscribe(object :ResultDataSubscriber<JsonObject>(this){
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    dismissDialog()
                    data?.let {
                        callPhone(it.optString("callPolce"))
                    }
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                }

            })
        }

        fl_time.setOnClickListener {
            showDialog()
            HttpManager.getHomePageConfig().defaultScheduler().subscribe(object :ResultDataSubscriber<JsonObject>(this){
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    dismissDialog()
                    data?.let {
                        val zReserveTime = it.optInt("zReserveTime")
                        val bReserveTime = it.optInt("bReserveTime")
                        ChooseTimeDialog().apply {
                            // The day count depends on cb_special: zReserveTime when it is
                            // checked, otherwise bReserveTime. For example, with cb_special
                            // checked and zReserveTime 3, the dialog gets days = 3.
                            arguments = bundleOf("days" to if(this@HomeFragment.cb_special.isChecked) zReserveTime else bReserveTime)
                            setCallback(object :ChooseTimeDialog.Callback{
                                override fun onOk(time: Long) {
                                    this@HomeFragment.time = time
                                    this@HomeFragment.tv_time.text  = time.toTime("MM月dd日 HH:mm")
                                }
                            })
                        }.show(fragmentManager,"time")
                    }
                }

                override fun onError(code: Int, msg: String) {
                    dismissDialog()
                    super.onError(code, msg)
                }
            })
        }

        tv_start.setOnClickListener {
            // Request codes 1 and 2 match the branches in onActivityResult.
            activity?.startActivityForResult<ChoosePositionActivity>(1)
        }
        tv_end.setOnClickListener {
            // The destination is blocked until a pickup is set, because order creation needs
            // nonzero pickup coordinates.
            if(lat == 0.0 && lon == 0.0){
                myToast("请先选择上车地点")
                return@setOnClickListener
            }
            activity?.startActivityForResult<ChoosePositionActivity>(2, "isStart" to false)
        }
        iv_msg.setOnClickListener {
            startActivity<MsgCenterActivity>()
        }
    }

    private fun initMap(){
        aMap.uiSettings.isCompassEnabled = false
        aMap.uiSettings.isMyLocationButtonEnabled = false
        aMap.uiSettings.isRotateGesturesEnabled = false
        aMap.uiSettings.isScaleControlsEnabled = false
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f))
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener{
            override fun onCameraChangeFinish(position: CameraPosition?) {
                // The search runs only when location permission is granted and the move was not
                // caused by choosing from the list. startByChoose is reset on every stop.
                if(!startByChoose&&TaltezoApp.isLocationPermission()){
                    lat = position?.target?.latitude ?: 0.0
                    lon = position?.target?.longitude ?: 0.0
                    getPoi(lat,lon)
                }
                startByChoose = false
                // Bounces the pickup pin up 30 px and back over 600 ms each time the map settles.
                ObjectAnimator.ofFloat(iv_start, "translationY", 0F, -30F, 0F).setDuration(600).start()
            }

            override fun onCameraChange(p0: CameraPosition?) {
                // Shows the in-progress text while dragging, under the same condition that later
                // triggers the search.
                if(!startByChoose&&TaltezoApp.isLocationPermission())
                tv_start.text = "正在获取上车点..."
            }

        })
    }

    /**
     * Shows the unread icon for any positive count and the plain icon for zero or less.
     */
    fun setUnRed(count:Int){
        if(count>0){
            iv_msg.setImageResource(R.mipmap.unread)
        }else{
            iv_msg.setImageResource(R.mipmap.message)
        }
    }

    fun onLocationChange(){
        // This camera move ends in onCameraChangeFinish, which starts getPoi when permission is
        // granted.
        aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(TaltezoApp.lat,TaltezoApp.lon)))
        if(!TaltezoApp.isLocationPermission()){ //没授予定位权限
            tv_start.text = "定位失败，请输入上车地点"
        }
    }

    private var poiSearchDisposable : DisposableSubscriber<PoiResult>? = null

    fun getPoi( lat: Double?,lng:Double?){
        // Null coordinates are ignored. Any search still running is disposed, so an older result
        // cannot overwrite a newer centre.
        if(lat == null || lng == null) return
        if(poiSearchDisposable!=null&&!poiSearchDisposable!!.isDisposed) poiSearchDisposable?.dispose()
        poiSearchDisposable = object :DisposableSubscriber<PoiResult>(){

            override fun onNext(t: PoiResult?) {
                var address = "定位失败，请输入上车地点"
                if(t!=null){
                    // Sorting puts the nearest POI first. For distances 300 and 120, the entry at
                    // 120 becomes the pickup.
                    if(t.pois.size>1)
                        t.pois.sortBy { it.distance }
                    if(t.pois.isNotEmpty()){
                        startTip = Tip()
                        startTip?.setPostion(t.pois[0].latLonPoint)
                        startTip?.setName(t.pois[0].title)
                        address = t.pois[0].title
                    }else{
                        startTip = null
                    }
                }else{
                    startTip = null
                }
                // The text is posted with runOnUiThread, so it reaches the view whatever thread
                // delivers onNext.
                activity?.runOnUiThread{
                    tv_start.text = address
                }
            }

            override fun onComplete() {
            }

            // A failed search clears the pickup tip and shows the failure text.
            override fun onError(t: Throwable?) {
                activity?.runOnUiThread{
                    tv_start.text = "定位失败，请输入上车地点"
                }
                startTip = null
            }

        }

        // The query is type "190000" within a 1000 m radius of the given point.
        val query = PoiSearch.Query("","190000","")
        val search = PoiSearch(xldUtils.context, query)
        search.bound = PoiSearch.SearchBound(LatLonPoint(lat,lng), 1000)

        // searchPOI blocks, so it runs inside flatMap after ioScheduler. A null result or a thrown
        // exception becomes an error and ends in onError.
        Flowable.just(search)
                //开启子线程
                .ioScheduler()
                .flatMap(object :Function<PoiSearch,Flowable<PoiResult>>{
                    override fun apply(it: PoiSearch): Flowable<PoiResult> {
                        try {
                            val searchPOI = search.searchPOI()
                            return if(searchPOI == null){
                                Flowable.error(ResultException(""))
                            }else{
                                Flowable.just(searchPOI)
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                            return Flowable.error(e)
                        }
                    }

                }).subscribe(poiSearchDisposable!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored.
        if(resultCode== Activity.RESULT_OK){
            when(requestCode){
                1->{
                    lat = data?.getDoubleExtra("lat",0.0)?:0.0
                    lon = data?.getDoubleExtra("lon",0.0)?:0.0
                    Log.e("mmp",lat.toString())
                    Log.e("mmp",lon.toString())
                    // startByChoose is set before animateCamera, so the camera stop that follows
                    // keeps the chosen name instead of searching again.
                    startByChoose = true
                    aMap.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lat,lon)))
                    tv_start.text = data?.getStringExtra("name")?:""
                }
                2->{
                    // Missing destination extras fall back to 0.0 or "". The time is 0L when
                    // rb_now is checked.
                    CreateOrderActivity.start(activity as MainActivity,lat,lon,data?.getDoubleExtra("lat",0.0)?:0.0,data?.getDoubleExtra("lon",0.0)?:0.0,
                            tv_start.text.toString(),data?.getStringExtra("name")?:"",cb_special.isChecked,if(rb_now.isChecked) 0L else time,1)
                }
            }
        }
    }

    private fun checkRunningOrder(){
        // The server's orderId 0 means no order in progress, and the entry is hidden. The dialog
        // is dismissed on both paths.
        HttpManager.userOrderIng(getUserId()).defaultScheduler().subscribe(object :ResultDataSubscriber<Order>(this){
            override fun onSuccess(msg: String?, data: Order?) {
                dismissDialog()
                data?.let { order ->
                    if(order.orderId !=0){
                        fl_running.setOnClickListener {
                            // States 1 and 3 to 7 open TripActivity, and other states open
                            // OrderDetailActivity. For example, state 2 goes to the detail screen.
                            if(order.state in 3..7||order.state == 1)
                                startActivity<TripActivity>("id" to order.orderId)
                            else
                                startActivity<OrderDetailActivity>("id" to order.orderId)
                        }
                        fl_running.visible()
                    }else{
                        fl_running.gone()
                    }
                }
            }

            override fun onError(code: Int, msg: String) {
                dismissDialog()
                super.onError(code, msg)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for mMapView.onCreate, which runs on first visibility rather than here.
        bundle = savedInstanceState
    }


    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // The running order is checked again on every resume, so the entry reflects changes made
        // on other screens.
        checkRunningOrder()
        iv_guide.visibility = if(TaltezoApp.isLocationPermission()){
            View.VISIBLE
        }else{
            View.GONE
        }
        // The centre marker and pin show when permission is granted or when a pickup was already
        // chosen.
        iv_center.visibility = if(TaltezoApp.isLocationPermission()||lat!=0.0||lon!=0.0){
            View.VISIBLE
        }else{
            View.GONE
        }
        iv_start.visibility = if(TaltezoApp.isLocationPermission()||lat!=0.0||lon!=0.0){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // The MapView gets its lifecycle calls forwarded from here and from the methods below.
        mMapView.onPause()
    }
    override fun onDestroyView() {
         // The map is destroyed with its view, before super.onDestroyView, while it can still be found.
         mMapView?.onDestroy()
        super.onDestroyView()
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the map's state in outState. onCreate later hands it back through bundle.
        mMapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

}
