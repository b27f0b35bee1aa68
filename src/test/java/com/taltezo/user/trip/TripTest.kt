/*
 * Runs trip and order flows against TestServer. Orders are placed through the API, the driver's
 * side is played with control/<step> calls, and screens are built directly with Robolectric and
 * checked as each state arrives. Helpers split into server access (order, drive, charter, api,
 * state, balance) and screen access (open, next, find, text, dialog, toast, pay). Tests assert
 * both what is shown and what the server recorded, such as the order state and the user's balance
 * and gold. next takes the next started intent without waiting, so it may only be called once the
 * start has surely happened.
 */
package com.taltezo.user.trip

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.AppTest
import com.taltezo.user.R
import com.taltezo.user.TestServer
import com.taltezo.user.texts
import com.taltezo.user.visibleTexts
import com.taltezo.user.ui.mine.MyTripActivity
import com.taltezo.user.ui.trip.*
import com.taltezo.user.util.pay.PayUtil
import com.taltezo.user.utils.pay.PayListener
import com.taltezo.user.views.RatingBar
import com.taltezo.user.waitUntil
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TripTest : AppTest() {

    /** Sends an order as ApiService.sendOrder does: special car (type 1) or a charter for 2 people (type 2), about 4.6 km. */
    private fun order(user: Int, type: Int = 1) = (TestServer.post("api/order/sendOrder", "type" to type, "startLon" to 116.3975,
            "startLat" to 39.9087, "endLon" to 116.40, "endLat" to 39.95, "startName" to "天安门", "endName" to "北京站",
            "rideTime" to System.currentTimeMillis(), "carBrandId" to 1, "userId" to user, "dateType" to 1, "isGohere" to 0,
            "number" to 2, "chargeMode" to 1, "languageId" to 1) as JSONObject).getInt("orderId")

    /** The driver's side moves order [id] through [steps]; a finish costs 30 in all. */
    private fun drive(id: Int, vararg steps: String) = steps.forEach {
        // Every step but finish sends money as null, and finish sets the fare at 30. The breakdown
        // later adds up 12 + 4 + 14 = 30.
        TestServer.post("control/$it", "orderId" to id, "money" to if (it == "finish") 30 else null)
    }

    /** A charter order priced 100 with a deposit of 30 to pay. */
    private fun charter(user: Int) = order(user, 2).also { TestServer.post("control/setPrice", "orderId" to it, "money" to 100) }

    /**
     * Every call appends languageId 1. The result may be null, so state and balance assert
     * non-null with !! before reading fields.
     */
    private fun api(path: String, vararg form: Pair<String, Any?>) = TestServer.post("api/$path", *form, "languageId" to 1) as JSONObject?
    private fun state(id: Int) = api("userCenter/getOrderInfoById", "orderId" to id)!!.getInt("state")
    private fun balance(user: Int) = api("userCenter/getUserInfoById", "userId" to user)!!

    /**
     * Only Int extras are carried. setup() takes the activity to the resumed, visible state before
     * it is returned.
     */
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Int>): T =
            Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun detail(id: Int) = open(OrderDetailActivity::class.java, "id" to id)

    /** Follows the screen [from] started, checking it is [cls]. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // No wait here, unlike follow: callers first see the start happen, for example by waiting
        // for isFinishing.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun Activity.v(id: Int) = find<View>(id)
    private fun Activity.text(id: Int) = find<TextView>(id).text.toString()
    private fun View.click(id: Int) = find<View>(id).performClick()
    /**
     * Gives null instead of failing when the dialog is absent, so callers can poll for it to open
     * or to close.
     */
    private fun FragmentActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view

    /**
     * Runs [action] and returns the toast it raised. The action must raise one, or the wait cannot
     * succeed.
     */
    private fun toast(action: () -> Unit): String {
        // Clearing first means an earlier toast cannot satisfy the wait.
        ShadowToast.reset()
        action()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** 立即支付 on the details opens the pay dialog (if not open), picks [way] in the pay-way dialog and pays. */
    private fun OrderDetailActivity.pay(way: Int) {
        // The pay dialog is opened only when it is not already showing. This lets pay run again
        // after a cancelled payment leaves the dialog open.
        if (dialog("pay") == null) v(R.id.tv_action).performClick()
        waitUntil { dialog("pay") != null }
        dialog("pay")!!.click(R.id.tv_way)
        waitUntil { dialog("way") != null }
        dialog("way")!!.click(way)
        // The way dialog closes by itself after a choice. The pay button is pressed only after it
        // has.
        waitUntil { dialog("way") == null }
        dialog("pay")!!.click(R.id.tv_action)
    }

    @Test
    fun followTripToDetailsCallDriverAndFareBreakdown() {
        val user = TestServer.newUser()
        val id = order(user)
        val trip = open(TripActivity::class.java, "id" to id)
        waitUntil { trip.text(R.id.tv_status) == "等待应答" }
        assertEquals(listOf("天安门", "北京站"), listOf(trip.text(R.id.tv_start), trip.text(R.id.tv_end)))
        // No driver row is shown before a driver accepts.
        assertEquals(View.GONE, trip.v(R.id.ll_driver).visibility)
        TestServer.awaitPush(user)
        drive(id, "accept")
        waitUntil { trip.text(R.id.tv_status) == "等待接驾" }
        // After the accept, the driver, car, plate and both actions are on screen.
        assertTrue(trip.texts().containsAll(listOf("王师傅", "大众帕萨特 白色", "京A·12345", "联系司机", "取消订单")))
        drive(id, "arrive")
        waitUntil { trip.text(R.id.tv_status) == "等待上车" }
        drive(id, "start")
        waitUntil { trip.text(R.id.tv_status) == "服务中" }
        // Once the trip has started, cancelling is no longer offered.
        assertEquals(View.GONE, trip.v(R.id.tv_cancel).visibility)
        drive(id, "finish")
        // On finish the trip screen closes itself and starts the details screen, which next then
        // picks up.
        waitUntil { trip.isFinishing }
        val details = next(trip, OrderDetailActivity::class.java)
        waitUntil { details.title == "支付费用" }
        assertTrue(details.texts().containsAll(listOf("王师傅", "京A·12345", "¥30.00", "立即支付")))

        details.v(R.id.iv_call).performClick()
        val dial = shadowOf(details).nextStartedActivity
        // Pairing action with data lets one assert check both.
        assertEquals(Intent.ACTION_DIAL to "tel:13900000001", dial.action to dial.dataString)

        details.v(R.id.tv_see_detail).performClick()
        val fees = next(details, OrderMoneyDetailActivity::class.java)
        waitUntil { fees.text(R.id.tv_money) == "¥30.00" }
        // The parts add up to the fare set by finish, 12 + 4 + 14 = 30. The 4.6 km comes from the
        // order's coordinates.
        assertTrue(fees.texts().toString(), fees.texts().containsAll(listOf("起步价", "¥12.00", "里程费（4.6公里）", "¥4.00",
                "时长费（1分钟）", "¥14.00", "服务里程：4.6公里", "服务时长：1分钟")))
    }

    @Test
    fun tripHistoryAllUnpaidPagingAndRowsOpenByState() {
        val user = TestServer.newUser()
        // Placed first, this is the oldest order. Twenty more follow, 21 in all, one more than a
        // page.
        val unpaid = order(user).also { drive(it, "accept", "arrive", "start", "finish") }
        val newest = (1..20).map { order(user) }.last()
        val my = Robolectric.buildActivity(MyTripActivity::class.java).setup().get()
        val list = my.find<SwipeRefreshRecyclerLayout>(R.id.lv_order).mRecyclerView
        waitUntil { my.orders.size == 20 }
        // Scrolling far past the end makes the list fetch page two, which brings the 21st row.
        list.scrollBy(0, 100000)
        waitUntil { my.orders.size == 21 }
        // The oldest order comes last, so the list runs newest first.
        assertEquals(unpaid, my.orders.last().orderId)
        list.scrollToPosition(0)
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // An order still waiting for a driver opens the trip screen. The finished unpaid one opens
        // details instead, as checked below.
        assertEquals(newest, next(my, TripActivity::class.java).intent.getIntExtra("id", 0))

        my.v(R.id.tv_unpay).performClick()
        // The unpaid filter narrows the list to the one finished, unpaid order.
        waitUntil { my.orders.size == 1 && list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(visibleTexts(row).containsAll(listOf("待支付", "天安门", "北京站")))
        row.performClick()
        assertEquals(unpaid, next(my, OrderDetailActivity::class.java).intent.getIntExtra("id", 0))
        my.v(R.id.tv_all).performClick()
        // Returning to all reloads only the first page, 20 rows.
        waitUntil { my.orders.size == 20 }
    }

    @Test
    fun detailsPerState() {
        val user = TestServer.newUser(balance = 100.0)
        // Builds a fresh details screen per order and waits for its state title. It then requires
        // every text in shown to be present and none in hidden.
        fun expect(id: Int, title: String, shown: List<String>, hidden: List<String>) {
            val a = detail(id)
            waitUntil { a.title == title }
            val texts = a.texts()
            assertTrue("$title $texts", texts.containsAll(shown) && hidden.none { it in texts })
        }
        val deposit = charter(user)
        expect(deposit, "支付定金", listOf("包车订单需先支付定金，支付后为您派单", "¥30.00", "2人", "立即支付"), listOf("投诉司机", "王师傅"))
        // A deposit of 30 is paid from the balance and the order later finishes at 100, so the
        // balance due is 100 - 30 = 70.
        val balanceDue = charter(user).also { api("pay/payDepositByBalance", "orderId" to it, "earnestMoney" to 30) }
        drive(balanceDue, "accept", "arrive", "start")
        TestServer.post("control/finish", "orderId" to balanceDue, "money" to 100)
        expect(balanceDue, "支付费用", listOf("¥70.00", "请支付尾款", "王师傅", "查看明细", "立即支付", "投诉司机"), listOf())
        val toRate = order(user).also { drive(it, "accept", "arrive", "start", "finish") }
        // With gold 0 the full 30 comes from the balance, which moves the order on to rating.
        api("pay/payOrderByBalance", "orderId" to toRate, "gold" to 0)
        expect(toRate, "评价", listOf("¥30.00", "匿名评价", "司机服务", "车辆状况"), listOf("立即支付", "订单费用"))
        val cancelled = order(user).also { drive(it, "cancel") }
        // Cancelled before any driver accepted, so the fee is ¥0.00.
        expect(cancelled, "已取消", listOf("取消订单费用", "¥0.00"), listOf("查看明细", "投诉司机", "立即支付"))
        val charterCancelled = charter(user).also { api("pay/payDepositByBalance", "orderId" to it, "earnestMoney" to 30) }
        drive(charterCancelled, "accept")
        api("order/cancelOrder", "orderId" to charterCancelled, "cancelMoney" to 5, "cancelReason" to "其他")
        // A charter cancelled after acceptance with a fee of 5. The breakdown lists the 30
        // deposit, the 5 fee and 30 - 5 = 25.
        expect(charterCancelled, "已取消", listOf("费用明细", "30.00元", "5.00元", "25.00元"), listOf("¥5.00", "查看明细"))
        val feeDue = order(user).also { drive(it, "accept") }
        api("order/cancelOrder", "orderId" to feeDue, "cancelMoney" to 5, "cancelReason" to "其他")
        // Cancelled after acceptance without a deposit, so the 5 fee is left to pay.
        expect(feeDue, "支付费用", listOf("取消订单费用", "¥5.00", "立即支付"), listOf("查看明细", "投诉司机"))
    }

    @Test
    fun payCharterDepositWeChatAndAlipayLeaveItUnpaidBalancePays() {
        val user = TestServer.newUser(balance = 50.0)
        val id = charter(user)
        val details = detail(id)
        waitUntil { details.title == "支付定金" }
        var cancelled = 0
        // Counts onPayCancel callbacks. Each attempt with tv_wx and tv_ali is expected to report
        // one cancel here.
        val listener = object : PayListener {
            override fun onPaySuccess() = Unit
            override fun onPayCancel() { cancelled++ }
        }
        PayUtil.addPayListener(listener)
        try {
            details.v(R.id.tv_action).performClick()
            waitUntil { details.dialog("pay") != null }
            // Lists the dialog's visible texts in order.
            assertEquals(listOf("支付定金", "30.00元", "支付方式", "微信", "立即支付"), visibleTexts(details.dialog("pay")!!))
            details.pay(R.id.tv_wx)
            waitUntil { cancelled == 1 }
            details.pay(R.id.tv_ali)
            waitUntil { cancelled == 2 }
        } finally {
            // Removed in finally so the listener is not left registered after this test.
            PayUtil.removePayListener(listener)
        }
        // The state stays 2 after both cancelled attempts and moves to 3 only after the balance
        // pay.
        assertEquals(2, state(id))
        assertEquals("支付成功", toast { details.pay(R.id.tv_balance) })
        assertEquals(3, state(id))
        // 50 - 30 deposit = 20.
        assertEquals(20.0, balance(user).getDouble("balance"), 0.001)
        waitUntil { details.isFinishing }
        // Once the deposit is paid, details closes and hands over to the trip screen for the same
        // order.
        assertEquals(id, next(details, TripActivity::class.java).intent.getIntExtra("id", 0))
    }

    @Test
    fun payFareWithGoldThenRateAndComplain() {
        val user = TestServer.newUser(balance = 100.0, gold = 50)
        val id = order(user).also { drive(it, "accept", "arrive", "start", "finish") }
        val details = detail(id)
        waitUntil { details.title == "支付费用" }
        details.v(R.id.tv_action).performClick()
        waitUntil { details.dialog("pay") != null }
        details.dialog("pay")!!.click(R.id.tv_gold)
        waitUntil { details.dialog("gold") != null }
        val gold = details.dialog("gold")!!
        assertEquals("当前可用：50", gold.find<TextView>(R.id.tv_balance).text.toString())
        fun enter(n: String) = toast { gold.find<EditText>(R.id.et_number).setText(n); gold.click(R.id.tv_action) }
        // Each refused entry shows its own toast and leaves the dialog open. The cases are empty,
        // zero, one over the 50 available, and a number beyond Int range, which still gets the
        // over-limit message.
        assertEquals("请输入金币数量", enter(""))
        assertEquals("金币数量不能为0", enter("0"))
        assertEquals("金币数量不能大于可用数量", enter("51"))
        assertEquals("金币数量不能大于可用数量", enter("99999999999"))
        gold.find<EditText>(R.id.et_number).setText("20")
        gold.click(R.id.tv_action)
        waitUntil { details.dialog("gold") == null }
        // The pay dialog's gold row shows the amount chosen.
        assertEquals("20", details.dialog("pay")!!.find<TextView>(R.id.tv_gold).text.toString())
        assertEquals("支付成功", toast { details.pay(R.id.tv_balance) })
        waitUntil { details.title == "评价" }
        // 30 less 20 gold (0.20) from the balance; 29 gold back for the 29.80 paid
        assertEquals(70.2 to 59, balance(user).run { getDouble("balance") to getInt("gold") })

        val driver = details.find<RatingBar>(R.id.rating1)
        val car = details.find<RatingBar>(R.id.rating2)
        val labels = details.find<ViewGroup>(R.id.fl_label)
        // Child 3 is the fourth star, a score of 4. With only one rating set, the submit stays
        // hidden.
        driver.getChildAt(3).performClick()
        assertEquals(View.GONE, details.v(R.id.tv_action).visibility)
        // With both ratings set, the submit appears.
        car.getChildAt(4).performClick()
        assertEquals("匿名评价", details.text(R.id.tv_action))
        // The rating shows six labels, two of which are ticked next.
        assertEquals(6, labels.childCount)
        (0 until 6).map { labels.getChildAt(it) as CheckBox }.filter { it.text in listOf("准时到达", "驾驶平稳") }.forEach { it.performClick() }
        assertEquals("评价成功", toast { details.v(R.id.tv_action).performClick() })
        waitUntil { details.text(R.id.tv_title1) == "评价详情" }
        val rated = api("userCenter/getOrderInfoById", "orderId" to id)!!
        // State 10 after rating. The scores match the tapped child indexes plus one.
        assertEquals(listOf(10, 4, 5), listOf("state", "driverScore", "carScore").map { rated.getInt(it) })
        // The ticked labels reach the server joined by commas, in display order.
        assertEquals("准时到达,驾驶平稳", rated.getString("content"))
        val boxes = (0 until labels.childCount).map { labels.getChildAt(it) as CheckBox }
        assertEquals(listOf("准时到达", "驾驶平稳"), boxes.filter { it.isChecked }.map { it.text.toString() })
        // After rating, the labels are read-only.
        assertTrue(boxes.none { it.isEnabled })
        // Ratings are locked too. Tapping the fifth star leaves it grey (#D0D0D0), and the fourth
        // stays lit (#FFB400).
        driver.getChildAt(4).performClick()
        assertEquals(Color.parseColor("#D0D0D0"), (driver.getChildAt(4) as TextView).currentTextColor)
        assertEquals(Color.parseColor("#FFB400"), (driver.getChildAt(3) as TextView).currentTextColor)

        // The first title-bar button opens the complaint screen.
        details.titleBar.getRightButton(0)!!.performClick()
        val tousu = next(details, TousuActivity::class.java)
        // Submitting without a reason is refused first.
        assertEquals("请选择投诉原因", toast { tousu.v(R.id.tv_action).performClick() })
        tousu.find<RadioButton>(R.id.rb_2).isChecked = true
        tousu.find<EditText>(R.id.et_content).setText("绕远路")
        assertEquals("投诉成功", toast { tousu.v(R.id.tv_action).performClick() })
        assertTrue(tousu.isFinishing)
    }

    @Test
    fun cancelFromTripWithFeeThenPayFee() {
        val user = TestServer.newUser(balance = 10.0)
        val leaving = Robolectric.buildActivity(CancelOrderActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), CancelOrderActivity::class.java).putExtra("id", order(user))).setup()
        val free = leaving.get()
        free.find<RadioButton>(R.id.rb_1).isChecked = true
        free.v(R.id.tv_action).performClick()
        waitUntil { free.dialog("success") != null }
        // With no driver yet, no fee dialog comes up and the success dialog shows directly.
        assertNull("no fee before a driver takes it", free.dialog("money"))
        // The user leaves before the message closes itself: it closes all the same, and so does the screen.
        leaving.pause().stop()
        // Three seconds of main-looper time are enough to run the delayed close even though the
        // screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(free.isFinishing)

        val id = order(user).also { drive(it, "accept") }
        val trip = open(TripActivity::class.java, "id" to id)
        waitUntil { trip.text(R.id.tv_status) == "等待接驾" }
        trip.v(R.id.tv_cancel).performClick()
        // Trip starts the cancel screen for a result, passing the order id and isSpecial true.
        val started = shadowOf(trip).nextStartedActivityForResult
        assertEquals(id to true, started.intent.getIntExtra("id", 0) to started.intent.getBooleanExtra("isSpecial", false))
        val cancel = Robolectric.buildActivity(CancelOrderActivity::class.java, started.intent).setup().get()
        assertEquals("请选择取消原因", toast { cancel.v(R.id.tv_action).performClick() })
        cancel.find<RadioButton>(R.id.rb_8).isChecked = true
        // rb_8 alone is refused until a description is given. Switching to rb_2 avoids that.
        assertEquals("请输入详细描述", toast { cancel.v(R.id.tv_action).performClick() })
        cancel.find<RadioButton>(R.id.rb_2).isChecked = true
        cancel.v(R.id.tv_action).performClick()
        waitUntil { cancel.dialog("money") != null }
        // The fee of 5 comes from the server and is printed as a Double, 5.0.
        assertEquals("司机接单以后取消订单将\n收取您5.0元服务费", cancel.dialog("money")!!.find<TextView>(R.id.tv_msg).text.toString())
        cancel.dialog("money")!!.click(R.id.tv_ok)
        waitUntil { cancel.dialog("success") != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(cancel.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).resultCode)
        // The fee travels back to the trip screen in the result extra "money".
        assertEquals(5.0, shadowOf(cancel).resultIntent.getDoubleExtra("money", 0.0), 0.0)
        // The result is delivered by hand. With a fee due, trip closes and opens details to
        // collect it.
        shadowOf(trip).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(cancel).resultIntent)
        waitUntil { trip.isFinishing }

        val details = next(trip, OrderDetailActivity::class.java)
        waitUntil { details.title == "支付费用" }
        assertEquals("¥5.00", details.text(R.id.tv_money))
        assertEquals("支付成功", toast { details.pay(R.id.tv_balance) })
        waitUntil { details.title == "已取消" }
        // State 11 once the fee is paid, and 10 - 5 leaves a balance of 5.
        assertEquals(11, state(id))
        assertEquals(5.0, balance(user).getDouble("balance"), 0.001)
    }
}
