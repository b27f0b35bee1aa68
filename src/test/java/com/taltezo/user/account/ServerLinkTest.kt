/*
 * Checks what ResultDataSubscriber hands to the screens' callbacks for server replies, and that
 * trip push messages reach a TripStateChangedListener. result() subscribes the way the screens do
 * and polls until one callback fires, turning a success into ("ok", data) and an error into (code,
 * msg). The push test registers its listener on TripSocket, starts Home, waits until TestServer
 * sees the user's push link, then places and accepts an order on the server and checks what the
 * listener received.
 */
package com.taltezo.user.account

import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import com.taltezo.user.AppTest
import com.taltezo.user.TestServer
import com.taltezo.user.interfaces.TripStateChangedListener
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.TripSocket
import com.taltezo.user.network.entity.Lable
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.waitUntil
import io.reactivex.Flowable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The response converter as the screens' subscribers see it, and the trip push. */
@RunWith(RobolectricTestRunner::class)
class ServerLinkTest : AppTest() {
    /** Runs [request] as the screens do; returns ("ok", data) from onSuccess or (code, msg) from onError. */
    private fun <T> result(request: Flowable<ResultData<T>>): Pair<Any?, Any?> {
        // Stays null until either callback runs, which is what the wait below polls for.
        var got: Pair<Any?, Any?>? = null
        // defaultScheduler() applies the same threading the screens use, which is why the result
        // arrives later and has to be waited for.
        request.defaultScheduler().subscribe(object : ResultDataSubscriber<T>(null) {
            override fun onSuccess(msg: String?, data: T?) { got = "ok" to data }
            override fun onError(code: Int, msg: String) { got = code to msg }
        })
        waitUntil { got != null }
        return got!!
    }

    @Test
    fun converterSuccessAndErrors() {
        val id = TestServer.newUser()
        val phone = SPUtils.instance().getString("userPhone")
        assertEquals(phone, (result(HttpManager.getUserInfo(id)).second as UserInfo).phone)
        val labels = result(HttpManager.getLabelList()).second as ArrayList<*>
        assertTrue(labels.isNotEmpty() && labels.all { it is Lable && it.name.isNotEmpty() })
        // A send-SMS reply carries no data, so success reaches onSuccess with null.
        assertEquals("ok" to null, result(HttpManager.sendSms(phone, 1)))
        // User id -1 does not exist, so the reply goes to onError with code 1 and the server's
        // message instead of to onSuccess.
        assertEquals(1 to "用户不存在", result(HttpManager.getUserInfo(-1)))
    }

    @Test
    fun pushReachesListener() {
        val id = TestServer.newUser()
        val got = mutableListOf<Pair<String, JSONObject>>()
        val listener = object : TripStateChangedListener {
            override fun onWaitingResponse(con: JSONObject) { got += "wait" to con }
            override fun onResponse(con: JSONObject) { got += "response" to con }
            override fun onPriceRefresh(con: JSONObject) {}
            override fun onPriceSeted(con: JSONObject) {}
        }
        // Registered before Home starts so no early push is missed, and removed in finally because
        // the listener list lives on TripSocket itself and would outlast this test.
        TripSocket.addListener(listener)
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // Waits for the user's push link before placing the order; a push sent earlier would
            // have nowhere to go.
            TestServer.awaitPush(id)
            TestServer.post("api/order/sendOrder", "type" to 1, "startLon" to 116.3975, "startLat" to 39.9087,
                    "endLon" to 116.46, "endLat" to 39.95, "startName" to "天安门", "endName" to "三里屯",
                    "rideTime" to "2030-01-01 08:00", "carBrandId" to 1, "userId" to id, "dateType" to 1,
                    "isGohere" to 1, "number" to 0, "chargeMode" to 0, "languageId" to 1)
            waitUntil { got.any { it.first == "wait" } }
            // The order id comes from the waiting push, which is the only place the test learns
            // it.
            val orderId = got.first { it.first == "wait" }.second.getInt("orderId")
            TestServer.post("control/accept", "orderId" to orderId)
            waitUntil { got.any { it.first == "response" } }
            val order = got.first { it.first == "response" }.second
            // After control/accept the response push must carry the same order with state 4.
            assertEquals(listOf(orderId, 4), listOf(order.getInt("orderId"), order.getInt("state")))
        } finally {
            TripSocket.removeListener(listener)
        }
    }
}
