/*
 * UI tests for booking a ride, from choosing the pickup and destination on Home through the order
 * screen to the trip screen. Each test creates a user on TestServer, opens screens with the shared
 * helpers, taps rows and dialogs as a user would, and hands activity results back by hand with
 * receiveResult. Expected fares and saved order fields are read straight from the server with the
 * same inputs the screens used, so screen text and server data are compared directly. @Before
 * resets the app-wide city name, so every test starts in the same city.
 */
package com.taltezo.user.booking

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.toTime
import cn.sinata.xldutils.view.WheelView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.taltezo.user.AppTest
import com.taltezo.user.R
import com.taltezo.user.TaltezoApp
import com.taltezo.user.TestServer
import com.taltezo.user.ui.mine.RealNameActivity
import com.taltezo.user.ui.trip.ChooseCityActivity
import com.taltezo.user.ui.trip.ChoosePositionActivity
import com.taltezo.user.ui.trip.CreateOrderActivity
import com.taltezo.user.ui.trip.OrderDetailActivity
import com.taltezo.user.ui.trip.TripActivity
import com.taltezo.user.waitUntil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/**
 * Tests run in order-independent fashion only because each creates its own user and resets the
 * shared city name first.
 */
@RunWith(RobolectricTestRunner::class)
class BookingTest : AppTest() {
    /**
     * An 18-character ID used when verification is posted straight to the server; the screen test
     * types a 15-digit one instead.
     */
    private val idCard = "11010519491231002X"

    @Before
    fun beijing() {
        // cityName is static app state that survives between tests, so it is set again before each
        // one.
        TaltezoApp.cityName = "北京市"
    }

    /**
     * Marks the user as verified directly on the server, for tests whose subject is not the
     * real-name screen.
     */
    private fun verify(uid: Int) = TestServer.post("api/order/authentication", "userId" to uid, "name" to "李四",
            "identityCard" to idCard, "identityImgZ" to "content://z", "identityImgF" to "content://f", "languageId" to 1)

    /**
     * Asks the server for fares with the same coordinates the order screen received in its intent,
     * so the numbers match what the screen shows; a missing extra counts as 0.0.
     */
    private fun fares(path: String, order: Activity, vararg more: Pair<String, Any?>): List<String> {
        val list = TestServer.post("api/order/$path", *listOf("startLat", "startLon", "endLat", "endLon")
                .map { it to order.intent.getDoubleExtra(it, 0.0) }.toTypedArray(), *more, "languageId" to 1) as JSONArray
        // Formats each fare as the screen does, e.g. an orderMoney of 32.5 becomes 约32.50元.
        return (0 until list.length()).map { "约%.2f元".format(list.getJSONObject(it).getDouble("orderMoney")) }
    }

    /** Fields of the user's order in progress, as the server has it. */
    private fun sent(uid: Int, vararg keys: String) =
            (TestServer.post("api/order/userOrderIng", "userId" to uid, "languageId" to 1) as JSONObject).let { o -> keys.joinToString(" ") { o.getString(it) } }

    @Test
    fun movingTheMapSetsPickupToNearestPlace() {
        TestServer.newUser()
        // Home starts with location allowed and the last GPS fix at these coordinates, so the
        // pickup must show the nearest known place.
        val main = home(at = 31.240300 to 121.490520)
        waitUntil { main.text(R.id.tv_start) == "外滩" }
        val map = main.v<MapView>(R.id.mMapView).map
        // Moving the map sets the pickup to the place nearest the new center, and the name updates
        // only after the server answers.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(39.9160, 116.3975)))
        waitUntil { main.text(R.id.tv_start) == "故宫博物院" }
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(23.1070, 113.3240)))
        waitUntil { main.text(R.id.tv_start) == "广州塔" }
        // For a point the test expects no place near, the pickup falls back to the location-failed
        // text.
        map.moveCamera(CameraUpdateFactory.newLatLng(LatLng(39.96, 116.34)))
        waitUntil { main.text(R.id.tv_start) == "定位失败，请输入上车地点" }
    }

    @Test
    fun searchedPickupGoesToHistoryAndDestinationOpensOrder() {
        TestServer.newUser()
        val main = home()
        // Without location permission Home cannot locate and shows the location-failed text at
        // once.
        waitUntil { main.text(R.id.tv_start) == "定位失败，请输入上车地点" }
        main.v<View>(R.id.tv_end).performClick()
        // The destination is refused until a pickup exists, so no address screen is started.
        assertToast("请先选择上车地点")
        assertNull(shadowOf(main).nextStartedActivity)

        choose(openAddress(main, R.id.tv_start), main, "北京西", "北京西站")
        assertEquals("北京西站", main.text(R.id.tv_start))
        val dest = openAddress(main, R.id.tv_end)
        val list = dest.v<View>(R.id.lv_position)
        // The earlier pickup search must now be in the destination screen's history.
        waitUntil { row(list, "北京西站") != null }
        // A search left by emptying the box before it answers does not replace the history.
        dest.v<EditText>(R.id.et_search).setText("国贸")
        // Emptying the box right after typing means any late search answer has to be ignored.
        dest.v<EditText>(R.id.et_search).setText("")
        // The 300 ms sleep gives a late answer time to arrive before the check below.
        Thread.sleep(300)
        assertTrue(row(list, "国贸商城") == null && row(list, "北京西站") != null)
        tap(list, "清除历史记录")
        assertNull(row(list, "北京西站"))
        choose(dest, main, "国贸", "国贸商城")

        val order = shadowOf(main).nextStartedActivity
        assertEquals(CreateOrderActivity::class.java.name, order.component!!.className)
        // Expected extras for an immediate order: time 0 and isSpecial true when no other type was
        // picked.
        assertEquals(listOf("北京西站", "国贸商城", "39.894919", "39.90906", "true", "0"),
                listOf(order.getStringExtra("startName"), order.getStringExtra("endName"), "${order.getDoubleExtra("startLat", 0.0)}",
                        "${order.getDoubleExtra("endLat", 0.0)}", "${order.getBooleanExtra("isSpecial", false)}", "${order.getLongExtra("time", -1)}"))
        // A fresh address screen with no intent shows the history: the chosen destination, its
        // address line and the clear row.
        val history = Robolectric.buildActivity(ChoosePositionActivity::class.java).setup().get()
        assertEquals(listOf("国贸商城", "建国门外大街1号", "清除历史记录"), shown(history.v(R.id.lv_position)))
    }

    @Test
    fun searchCityByLetterBarListAndTyping() {
        TestServer.newUser()
        val main = home()
        val address = openAddress(main, R.id.tv_start)
        // Opens the city picker from the address screen and waits until a known row shows that the
        // list has loaded.
        fun openCity(): ChooseCityActivity {
            address.v<View>(R.id.tv_city).performClick()
            val city = Robolectric.buildActivity(ChooseCityActivity::class.java, shadowOf(address).nextStartedActivityForResult.intent).setup().get()
            waitUntil { row(city.v(R.id.rv_city), "重庆市") != null }
            return city
        }
        // Hands the picker's result back to the address screen, as the framework would on return.
        fun back(city: ChooseCityActivity) {
            assertTrue(city.isFinishing)
            shadowOf(address).receiveResult(city.intent, shadowOf(city).resultCode, shadowOf(city).resultIntent)
        }

        var city = openCity()
        val cities = city.v<View>(R.id.rv_city)
        // The row is not laid out yet because it lies below the visible part of the list.
        assertNull(row(cities, "深圳市"))
        val bar = city.v<View>(R.id.side_bar)
        // The touch lands at 18.5 of 26 equal bands down the side bar, e.g. y = 185 on a 260-pixel
        // bar, and must scroll the list so the target city shows and the current-city header does
        // not.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.width / 2f, bar.height * 18.5f / 26, 0))
        assertTrue(row(cities, "深圳市") != null && row(cities, "当前城市") == null)
        tap(cities, "深圳市")
        back(city)
        assertEquals("深圳市", address.text(R.id.tv_city))
        // A one-character search now runs in the chosen city, so only its stations are listed.
        address.v<EditText>(R.id.et_search).setText("站")
        waitUntil { row(address.v(R.id.lv_position), "深圳站") != null }
        assertEquals(listOf("深圳站", "建设路1003号", "深圳北站", "致远中路28号"), shown(address.v(R.id.lv_position)))

        city = openCity()
        // Typing in the picker's search box fills the separate search list with matching cities
        // only.
        city.v<EditText>(R.id.et_search_content).setText("京")
        assertEquals(listOf("北京市"), shown(city.v(R.id.rv_search)))
        tap(city.v(R.id.rv_search), "北京市")
        back(city)
        assertEquals("北京市", address.text(R.id.tv_city))
    }

    @Test // an old 15-digit ID number passes the screen and the server alike
    fun specialOrderGoesOutAfterRealNameVerification() {
        val uid = TestServer.newUser()
        val order = orderScreen()
        val list = order.v<View>(R.id.lv_type)
        // Only the fare rows start with 约, so this compares the screen's fares with the server's
        // in order.
        assertEquals(fares("costCalculation", order), shown(list).filter { it.startsWith("约") })
        val action = order.v<View>(R.id.tv_action)
        action.performClick()
        // The car type is checked before the agreement, so these toasts come in this order.
        assertToast("请选择车辆类型")
        tap(list, "商务型")
        action.performClick()
        assertToast("请阅读并同意《畅行约车用户服务协议》")
        order.v<View>(R.id.cb_rule).performClick()
        action.performClick()
        // An unverified user gets the tip dialog, and confirming it opens the real-name screen.
        dialog(order, "tip").v<View>(R.id.tv_ok).performClick()

        val real = Robolectric.buildActivity(RealNameActivity::class.java, shadowOf(order).nextStartedActivity).setup().get()
        waitUntil { real.text(R.id.tv_state) == "未认证" }
        real.v<EditText>(R.id.et_name).setText("张三")
        real.v<EditText>(R.id.et_id_card).setText("110105491231002")
        val uris = (1..2).map { "content://com.android.providers.media.documents/document/image%3A$it" }
        // A 4×4 PNG is registered as the content of each URI, so the screen can read an image when
        // the picker returns it.
        val photo = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        for ((view, uri) in listOf(R.id.iv_front, R.id.iv_back).zip(uris)) {
            shadowOf(real.contentResolver).registerInputStream(Uri.parse(uri), ByteArrayInputStream(photo.toByteArray()))
            real.v<View>(view).performClick()
            val pick = shadowOf(real).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
            // Simulates the picker returning the image; the URI is what the server later stores.
            shadowOf(real).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        }
        real.v<View>(R.id.tv_action).performClick()
        waitUntil { real.isFinishing }
        val auth = TestServer.post("api/userCenter/getAuthentication", "userId" to uid, "languageId" to 1) as JSONObject
        // After submitting, the server holds both URIs and an isAuthentication value of 2.
        assertEquals("张三 110105491231002 ${uris[0]} ${uris[1]} 2", listOf("name", "identityCard", "identityImgZ", "identityImgF", "isAuthentication").joinToString(" ") { auth.getString(it) })

        // Now that the user is verified, the same button places the order instead of showing the
        // tip again.
        action.performClick()
        val id = landsOnTrip(order, "等待应答")
        // The server must hold an immediate special order: type 1, dateType 1, with the chosen
        // places.
        assertEquals("$id 1 1 故宫博物院 国贸商城", sent(uid, "orderId", "type", "dateType", "startName", "endName"))
        val taken = TestServer.post("control/accept", "orderId" to id) as JSONObject
        assertEquals("别克GL8", taken.getString("brandName")) // the driver of a 商务型 car
    }

    @Test
    fun bookedCharterRepricesByCountAndWayThenOrders() {
        val uid = TestServer.newUser()
        verify(uid) // a charter order keeps showing the real-name tip until the user is verified
        val main = home(39.916345 to 116.397155)
        // Choosing charter must also clear the special option, as the next assertion checks.
        main.v<View>(R.id.cb_pack).performClick()
        assertTrue(main.v<CheckedTextView>(R.id.cb_pack).isChecked && !main.v<CheckedTextView>(R.id.cb_special).isChecked)
        main.v<View>(R.id.rb_book).performClick()
        main.v<View>(R.id.fl_time).performClick()
        val days = dialog(main, "time").v<WheelView>(R.id.wv_1)
        // Selecting index 99 is expected to land on the last offered day, which the next line
        // computes as now plus 40 minutes plus 6 days.
        days.setSeletion(99)
        // 40 minutes is 2,400,000 ms and 6 days is 518,400,000 ms; the L keeps the sum in Long.
        val lastDay = (System.currentTimeMillis() + 40 * 60 * 1000 + 6 * 24 * 3600 * 1000L).toTime("MM月dd日")
        assertEquals(lastDay, days.seletedItem)
        dialog(main, "time").v<View>(R.id.tv_action).performClick()
        val time = main.text(R.id.tv_time)
        assertTrue(time, time.startsWith(lastDay))

        val order = orderScreen(main)
        // The booked time chosen on Home carries over to the order screen unchanged.
        assertEquals(time, order.text(R.id.tv_time))
        val list = order.v<View>(R.id.lv_type)
        val action = order.v<View>(R.id.tv_action)
        tap(list, "豪华型")
        action.performClick()
        // A charter needs a passenger count before it can be placed, so that is asked for first.
        assertToast("请选择出行人数")
        order.v<View>(R.id.fl_count).performClick()
        // Index 4 gives 5 persons, as the count text checked below shows.
        dialog(order, "count").v<WheelView>(R.id.wv_1).setSeletion(4)
        dialog(order, "count").v<View>(R.id.tv_action).performClick()
        // Five passengers leave only the 7-seat type, and it shows no fare until a charge mode is
        // chosen.
        waitUntil { shown(list) == listOf("商务型", "7座") }
        order.v<View>(R.id.fl_way).performClick()
        // Index 1 is the mileage mode, sent to the server as chargeMode 2.
        dialog(order, "way").v<WheelView>(R.id.wv_1).setSeletion(1)
        dialog(order, "way").v<View>(R.id.tv_action).performClick()
        val fare = fares("bcCostCalculation", order, "number" to 5, "chargeMode" to 2)
        waitUntil { shown(list) == listOf("商务型", "7座") + fare }
        assertEquals(listOf("5人", "按里程计费"), listOf(order.text(R.id.tv_count), order.text(R.id.tv_way)))
        // Repricing dropped the earlier 豪华型 pick, so the type is asked for again.
        action.performClick()
        assertToast("请选择车辆类型")
        tap(list, "商务型")
        action.performClick()
        // A charter is placed without a price and waits for one to be set.
        val id = landsOnTrip(order, "待设置价格")
        assertEquals("$id 2 2 5", sent(uid, "orderId", "type", "dateType", "number"))
        // rideTime is stored in milliseconds, so formatting it back must give the time shown on
        // Home.
        assertEquals(time, sent(uid, "rideTime").toLong().toTime("MM月dd日 HH:mm"))
    }

    @Test
    fun orderWithoutPhoneBindsOneFirst() {
        val uid = TestServer.newUser()
        verify(uid)
        // Removing the saved phone makes placing an order ask to bind one first.
        SPUtils.instance().remove("userPhone").apply()
        val order = orderScreen()
        tap(order.v(R.id.lv_type), "舒适型")
        order.v<View>(R.id.cb_rule).performClick()
        order.v<View>(R.id.tv_action).performClick()

        val bind = dialog(order, "bind")
        // A random eight-digit tail gives a fresh number on each run.
        val phone = "137${(10000000..99999999).random()}"
        bind.v<EditText>(R.id.et_phone).setText(phone)
        bind.v<View>(R.id.tv_get_code).performClick()
        // The button is disabled while the resend countdown runs, and the success toast means the
        // server issued a code.
        waitUntil { !bind.v<View>(R.id.tv_get_code).isEnabled && ShadowToast.getTextOfLatestToast() == "发送成功" }
        // Type 4 is the code kind the bind dialog requests.
        val code = (TestServer.post("control/smsCode", "phone" to phone, "type" to 4) as JSONObject).getString("code")
        bind.v<EditText>(R.id.et_code).setText(code)
        bind.v<View>(R.id.tv_action).performClick()
        // The dialog removes itself only after the server accepts the code.
        waitUntil { order.supportFragmentManager.findFragmentByTag("bind") == null }
        assertToast("绑定成功")
        assertEquals(phone, SPUtils.instance().getString("userPhone"))
        assertEquals(phone, (TestServer.post("api/userCenter/getUserInfoById", "userId" to uid, "languageId" to 1) as JSONObject).getString("phone"))

        // With a phone bound, the same button now places the order.
        order.v<View>(R.id.tv_action).performClick()
        landsOnTrip(order, "等待应答")
    }

    @Test
    fun policeCallAndRunningOrderBanner() {
        val uid = TestServer.newUser()
        val main = home()
        // The police button starts a dialer for 110 rather than calling directly.
        main.v<View>(R.id.fl_police).performClick()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:110", dial.action to dial.data.toString())
        // The running-order banner stays hidden while the user has no order.
        assertFalse(main.v<View>(R.id.fl_running).isShown)

        val id = (TestServer.post("api/order/sendOrder", "type" to 1, "startLon" to 116.397155, "startLat" to 39.916345, "endLon" to 116.46063,
                "endLat" to 39.90906, "startName" to "故宫博物院", "endName" to "国贸商城", "rideTime" to System.currentTimeMillis(), "carBrandId" to 1,
                "userId" to uid, "dateType" to 1, "isGohere" to 1, "number" to 0, "chargeMode" to 0, "languageId" to 1) as JSONObject).getInt("orderId")
        // Builds a fresh Home each time, since the banner reflects the order as loaded when the
        // screen starts.
        fun bannerOpens(screen: Class<*>) {
            val again = home()
            waitUntil { again.v<View>(R.id.fl_running).isShown }
            again.v<View>(R.id.fl_running).performClick()
            val next = shadowOf(again).nextStartedActivity
            assertEquals(screen.name to id, next.component!!.className to next.getIntExtra("id", 0))
        }
        bannerOpens(TripActivity::class.java)
        // Drives the order through its states on the server; once finished, the banner opens the
        // order details instead of the trip.
        listOf("accept", "arrive", "start", "finish").forEach { TestServer.post("control/$it", "orderId" to id) }
        bannerOpens(OrderDetailActivity::class.java)
    }
}
