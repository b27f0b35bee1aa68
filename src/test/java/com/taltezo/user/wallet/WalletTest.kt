/*
 * Drives the user app's wallet screens end to end under Robolectric: balance and recharge,
 * withdrawal and its records, spending and gold records, and invoicing. Each test creates a user
 * through TestServer and, where it needs spending, orders from paidOrder. It then starts
 * WalletActivity and follows each launched screen with next, which reads the intent the previous
 * screen started and builds the target from it. Values loaded after a screen opens are awaited
 * with waitUntil before they are asserted. Results between screens are handed back by hand with
 * receiveResult, and the pay listener and WeChat answer set in balanceAndRecharge are reset in a
 * finally block.
 */
package com.taltezo.user.wallet

import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import cn.sinata.xldutils.view.WheelView
import com.taltezo.user.AppTest
import com.taltezo.user.R
import com.taltezo.user.TestServer
import com.taltezo.user.loadMoreAfterAFailure
import com.taltezo.user.texts
import com.taltezo.user.ui.mine.*
import com.taltezo.user.util.pay.PayUtil
import com.taltezo.user.utils.pay.PayListener
import com.taltezo.user.waitUntil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs the activities on the JVM, so screens are created from intents and clicked
 * directly without a device.
 */
@RunWith(RobolectricTestRunner::class)
class WalletTest : AppTest() {

    /** A special-car order of [money] that the driver's side ran to the end and the user paid from the balance (with [gold]). */
    private fun paidOrder(userId: Int, money: Double, gold: Int = 0): Int {
        // The order is created with sendOrder, whose JSON reply gives the orderId used by every
        // later call here.
        val id = (TestServer.post("api/order/sendOrder", "type" to 1, "startLon" to 104.06, "startLat" to 30.57, "endLon" to 104.07,
                "endLat" to 30.66, "startName" to "天府广场", "endName" to "火车北站", "rideTime" to System.currentTimeMillis(),
                "carBrandId" to 1, "userId" to userId, "dateType" to 1, "isGohere" to 0, "number" to 1, "chargeMode" to 1,
                "languageId" to 1) as JSONObject).getInt("orderId")
        // The control calls accept, arrive and start the order in that sequence before finish sets
        // its fare to money and the order is paid from the balance with the given gold.
        listOf("accept", "arrive", "start").forEach { TestServer.post("control/$it", "orderId" to id) }
        TestServer.post("control/finish", "orderId" to id, "money" to money)
        TestServer.post("api/pay/payOrderByBalance", "orderId" to id, "gold" to gold, "languageId" to 1)
        return id
    }

    /**
     * setup() takes the activity through create, start and resume, so its first load has begun
     * before the test reads it.
     */
    private fun wallet() = Robolectric.buildActivity(WalletActivity::class.java).setup()

    /** Follows the screen [from] started, checking it is [cls]. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent from the shadow's queue, so each launch can be
        // followed once; tests that still need the intent peek at it first.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // Building the target from the same intent passes its extras, such as ids, on to the new
        // screen.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id)!!.performClick()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun DialogFragment.click(id: Int) = view!!.findViewById<View>(id)!!.performClick()
    /**
     * Gives null when no fragment with that tag is attached, which the waits use to tell when a
     * dialog has opened or closed.
     */
    private fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun BaseActivity.rightButton() = titleBar.getRightButton(0)!!.performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /** The total in MakeTicketActivity's bar, beside 全选 and 下一步 (the rows have a tv_money too). */
    private fun MakeTicketActivity.barTotal() = (findViewById<View>(R.id.cb_all)!!.parent as View).findViewById<TextView>(R.id.tv_money)!!.text.toString()
    /**
     * Defaults to the common refresh layout id; screens whose list has another id pass it.
     */
    private fun list(a: Activity, id: Int = R.id.swipeRefreshLayout) = a.findViewById<SwipeRefreshRecyclerLayout>(id)!!.mRecyclerView

    private fun assertToast(expected: String, action: () -> Unit) {
        // Clearing first keeps an older toast from satisfying the wait, so the action must raise a
        // new one before its text is compared.
        ShadowToast.reset()
        action()
        waitUntil { toast() != null }
        assertEquals(expected, toast())
    }

    @Test
    fun balanceAndRecharge() {
        TestServer.newUser(balance = 12.5)
        val wallet = wallet().get()
        // The wallet shows balance 12.5 with two decimals as 12.50, while the recharge screen
        // below shows it as ¥12.5.
        waitUntil { wallet.text(R.id.tv_balance) == "12.50" }
        wallet.click(R.id.tv_recharge)
        // The controller is kept, instead of using next, so the finally block can pause, stop and
        // destroy this screen.
        val controller = Robolectric.buildActivity(RechargeActivity::class.java, shadowOf(wallet).nextStartedActivity).setup()
        val recharge = controller.get()
        assertEquals("¥12.5", recharge.text(R.id.tv_balance))

        // The recharge checks come in this order, each with its own toast: agreement box unticked,
        // empty amount, then an amount of 0.
        assertToast("请阅读并同意《示例出行充值协议》") { recharge.click(R.id.tv_action) }
        recharge.click(R.id.cb_rule)
        assertToast("充值金额不能为空") { recharge.click(R.id.tv_action) }
        recharge.type(R.id.et_money, "0")
        assertToast("请输入正确的充值金额") { recharge.click(R.id.tv_action) }

        // A typed amount paid by Alipay: the stand-in answers unpaid, so the screen stays without success.
        var answered = false
        // Only the cancel callback is recorded, as the Alipay path here is expected to end without
        // success.
        val listener = object : PayListener {
            override fun onPaySuccess() {}
            override fun onPayCancel() { answered = true }
        }
        // Registered on PayUtil for the whole try block and removed in finally so it does not
        // outlive this test.
        PayUtil.addPayListener(listener)
        try {
            recharge.type(R.id.et_money, "30")
            // Clearing toasts here makes the later check that no toast appeared depend only on
            // this payment.
            ShadowToast.reset()
            recharge.click(R.id.tv_action)
            waitUntil { recharge.dialog("pay") != null }
            // The pay dialog opened from a recharge has its balance choice hidden.
            assertEquals(View.GONE, recharge.dialog("pay")!!.view!!.findViewById<View>(R.id.tv_balance)!!.visibility)
            recharge.dialog("pay")!!.click(R.id.tv_ali)
            waitUntil { answered }
            // No toast and an unfinished screen show that the cancelled payment left the recharge
            // open.
            assertTrue(toast() == null && !recharge.isFinishing)

            // A chosen amount paid by WeChat, which this test lets answer paid.
            WXAPIFactory.answer = BaseResp.ErrCode.ERR_OK
            // Tapping the 50 preset fills the amount field, which the next line checks.
            recharge.click(R.id.cb_50)
            assertEquals("50", recharge.text(R.id.et_money))
            recharge.click(R.id.tv_action)
            // Waiting for the view, not just the fragment, lets the click find tv_wx inside it.
            waitUntil { recharge.dialog("pay")?.view != null }
            assertToast("充值成功") { recharge.dialog("pay")!!.click(R.id.tv_wx) }
            // A successful recharge closes the screen.
            assertTrue(recharge.isFinishing)
        } finally {
            WXAPIFactory.answer = BaseResp.ErrCode.ERR_USER_CANCEL
            PayUtil.removePayListener(listener)
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun withdrawEachWayThenSeeRecords() {
        val uid = TestServer.newUser(balance = 100.0)
        val controller = wallet()
        val wallet = controller.get()
        waitUntil { wallet.text(R.id.tv_balance) == "100.00" }
        wallet.click(R.id.tv_action)
        val withdraw = next(wallet, WithdrawActivity::class.java)

        // The toasts show the validation order: empty or lone "." amount, amount above the balance
        // (shown as 100.0), missing account number, then missing name.
        withdraw.type(R.id.et_money, "")
        assertToast("请填写金额") { withdraw.click(R.id.tv_action) }
        withdraw.type(R.id.et_money, ".")
        assertToast("请填写金额") { withdraw.click(R.id.tv_action) }
        withdraw.type(R.id.et_money, "150")
        assertToast("最多可提现100.0元") { withdraw.click(R.id.tv_action) }
        withdraw.type(R.id.et_money, "30")
        assertToast("请银行卡号") { withdraw.click(R.id.tv_action) }
        withdraw.type(R.id.et_phone, "6222020200112233445")
        assertToast("请填写姓名") { withdraw.click(R.id.tv_action) }

        // Each withdrawal fills amount, account and name, confirms in the "ok" dialog, waits for
        // it to close and expects the record screen to start; consuming that intent keeps the
        // queue clear for the title bar launch later.
        fun send(money: String, account: String) {
            withdraw.type(R.id.et_money, money)
            withdraw.type(R.id.et_phone, account)
            withdraw.type(R.id.et_name, "张三")
            withdraw.click(R.id.tv_action)
            waitUntil { withdraw.dialog("ok")?.view != null }
            withdraw.dialog("ok")!!.click(R.id.tv_ok)
            waitUntil { withdraw.dialog("ok") == null }
            assertEquals(WithdrawRecordActivity::class.java.name, shadowOf(withdraw).nextStartedActivity.component!!.className)
        }
        // Picks a way from the "way" dialog and waits for the account label to change, which shows
        // the choice took effect.
        fun way(id: Int, title: String) {
            withdraw.click(R.id.tv_way)
            waitUntil { withdraw.dialog("way")?.view != null }
            withdraw.dialog("way")!!.click(id)
            waitUntil { withdraw.text(R.id.tv_title_2) == title }
        }
        // Bank card first, then Alipay, then WeChat, so the records hold three different ways.
        send("30", "6222020200112233445")
        way(R.id.tv_wx, "支付宝账号")
        send("20", "zhangsan@example.com")
        way(R.id.tv_balance, "微信号")
        send("10", "zhangsan_wx")

        // Pausing and resuming the wallet lets it reload the balance, which the wait checks as 100
        // − 30 − 20 − 10 = 40.00.
        controller.pause().resume()
        waitUntil { wallet.text(R.id.tv_balance) == "40.00" }

        // The records, from the title bar of the withdraw screen.
        withdraw.rightButton()
        val records = next(withdraw, WithdrawRecordActivity::class.java)
        val rv = list(records)
        waitUntil { rv.adapter!!.itemCount == 3 }
        assertTrue(records.texts().containsAll(listOf("处理中", "提现金额：10.00元", "提现方式：微信提现", "提现方式：支付宝提现")))
        // Records come newest first, so the 30.00 bank card withdrawal sits at position 2 and its
        // text exists only once scrolled to.
        rv.scrollToPosition(2)
        waitUntil { records.texts().containsAll(listOf("提现金额：30.00元", "提现方式：银行卡提现")) }

        // 21 records: the second page, refused once, comes on the next try.
        repeat(18) { TestServer.post("api/userCenter/withdrawl", "userId" to uid, "type" to 3, "money" to 1, "name" to "张三", "bankNumber" to "zhangsan_wx") }
        // A fresh record screen starts from page one; 3 earlier plus 18 posted make 21, so the
        // first page holds 20 and one is left for the next.
        val all = list(Robolectric.buildActivity(WithdrawRecordActivity::class.java).setup().get())
        waitUntil { all.adapter!!.itemCount == 20 }
        loadMoreAfterAFailure(all, "userCenter/withdrawlList")
        waitUntil { all.adapter!!.itemCount == 21 }
    }

    @Test
    fun spendingRecordsPageByPage() {
        // A balance of 300 covers the 21 orders of 1 to 21, which come to 231.
        val uid = TestServer.newUser(balance = 300.0)
        (1..21).forEach { paidOrder(uid, it.toDouble()) }
        val wallet = wallet().get()
        wallet.click(R.id.tv_use_record)
        val records = next(wallet, WalletListActivity::class.java)
        val rv = list(records)
        // The first page holds 20 records, newest first, so the 21.00 order is shown and the 1.00
        // order is not yet loaded.
        waitUntil { rv.adapter!!.itemCount == 20 }
        assertTrue(records.texts().containsAll(listOf("消费记录", "专车订单", "-21.00")))
        // Scrolling far past the end asks for the next page, which brings the one remaining
        // record.
        rv.scrollBy(0, 100000)
        waitUntil { rv.adapter!!.itemCount == 21 }
        // The last row is bound only once scrolled to, so -1.00 appears in the texts after this.
        rv.scrollToPosition(20)
        waitUntil { "-1.00" in records.texts() }
    }

    @Test
    fun goldAndGoldRecords() {
        val uid = TestServer.newUser(balance = 100.0, gold = 50)
        paidOrder(uid, 30.0, gold = 20)  // pays 29.80, spends 20 gold and gets 29
        val wallet = wallet().get()
        wallet.click(R.id.tv_gold)
        val gold = next(wallet, GoldActivity::class.java)
        // Gold goes 50 − 20 spent + 29 given = 59.
        waitUntil { gold.text(R.id.tv_balance) == "59" }
        assertEquals("当前金币", gold.text(R.id.tv_title))
        gold.click(R.id.tv_use_record)
        val records = next(gold, WalletListActivity::class.java)
        // Two rows: the gold spent on the order and the gold given for it.
        waitUntil { list(records).childCount == 2 }
        assertTrue(records.texts().toString(), records.texts().containsAll(listOf("金币记录", "消费赠送", "+29", "消费抵扣", "-20")))
    }

    private fun makeTicket(): MakeTicketActivity {
        val wallet = wallet().get()
        // The wallet's title bar button opens the invoice screen.
        wallet.rightButton()
        return next(wallet, MakeTicketActivity::class.java)
    }

    /** Sends [submit] and hands its result back to [make], as the system does when it closes. */
    private fun send(make: MakeTicketActivity, submit: SubmitTicketActivity, started: Intent) {
        assertToast("提交成功") { submit.click(R.id.tv_action) }
        assertTrue(submit.isFinishing)
        // Activities built on their own do not get each other's results, so the submit screen's
        // result code and intent are passed to make under the intent that started it.
        shadowOf(make).receiveResult(started, shadowOf(submit).resultCode, shadowOf(submit).resultIntent)
    }

    @Test
    fun invoiceOneOrderByEmailThenSeeHistory() {
        val uid = TestServer.newUser(balance = 100.0)
        val first = paidOrder(uid, 12.5)
        paidOrder(uid, 20.0)
        val make = makeTicket()
        val rv = list(make, R.id.lv_order)
        waitUntil { rv.childCount == 2 }
        // The list is newest first, so position 1 is the 12.50 order, and the bar then counts one
        // order of 12.50.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("共 1 笔订单，合计 12.50 元", make.barTotal())
        make.click(R.id.tv_action)
        // Peeked rather than taken, so the intent stays queued for next and its ids extra can
        // still be read afterwards.
        val started = shadowOf(make).peekNextStartedActivity()
        val submit = next(make, SubmitTicketActivity::class.java)
        assertEquals("$first", started.getStringExtra("ids"))
        assertEquals("发票金额：12.50元", submit.text(R.id.tv_money))

        submit.type(R.id.et_rise_name, "张三")
        submit.type(R.id.et_content, "客运服务费")
        // With title and content filled, the electronic invoice still needs an email.
        assertToast("请填写电子邮箱") { submit.click(R.id.tv_action) }
        submit.type(R.id.et_email, "zhangsan@example.com")
        send(make, submit, started)
        // After submitting, the invoiced order leaves the list and the bar falls to zero; the
        // server's list agrees with one order left.
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals("共 0 笔订单，合计 0.00 元", make.barTotal())
        assertEquals(1, (TestServer.post("api/userCenter/getCanInvoiceList", "userId" to uid, "languageId" to 1) as JSONArray).length())

        make.rightButton()
        val history = next(make, TicketHistoryActivity::class.java)
        waitUntil { list(history).childCount == 1 }
        assertTrue(history.texts().toString(), history.texts().containsAll(listOf("电子发票", "待开票", "客运服务费", "12.50元")))
    }

    @Test
    fun invoiceAllOrdersOnPaperWithRegionAndMoreInfo() {
        val uid = TestServer.newUser(balance = 100.0)
        val ids = listOf(paidOrder(uid, 10.0), paidOrder(uid, 15.5))
        val make = makeTicket()
        waitUntil { list(make, R.id.lv_order).childCount == 2 }
        // Selecting all totals 10.00 + 15.50 = 25.50 over 2 orders.
        make.click(R.id.cb_all)
        assertEquals("共 2 笔订单，合计 25.50 元", make.barTotal())
        make.click(R.id.tv_action)
        val started = shadowOf(make).peekNextStartedActivity()
        // ids lists the order ids comma joined, newest first, the same order as the list.
        assertEquals(ids.reversed().joinToString(","), started.getStringExtra("ids"))
        val submit = next(make, SubmitTicketActivity::class.java)

        // Paper and company add checks, met in this order: tax number, phone format, region, then
        // address.
        submit.click(R.id.rb_paper)
        submit.click(R.id.rb_company)
        submit.type(R.id.et_rise_name, "示例科技有限公司")
        submit.type(R.id.et_content, "客运服务费")
        assertToast("请填写税号") { submit.click(R.id.tv_action) }
        submit.type(R.id.et_duty_number, "91510100MA6C000000")
        submit.type(R.id.et_name, "李四")
        submit.type(R.id.et_phone, "1380000")
        assertToast("请输入正确的手机号") { submit.click(R.id.tv_action) }
        submit.type(R.id.et_phone, "13800000000")
        assertToast("请选择所在地区") { submit.click(R.id.tv_action) }

        // Province, city and area, each a wheel of the places under the one chosen before.
        submit.click(R.id.tv_region)
        // Keeps the previous dialog so each wait needs a new "region" instance rather than the one
        // just confirmed.
        var shown: DialogFragment? = null
        // Each step checks the wheel's title, selects an index on wv_1 and confirms; indices 1, 0,
        // 1 give the region text checked after the loop.
        listOf("选择省" to 1, "选择城市" to 0, "选择地区" to 1).forEach { (title, index) ->
            waitUntil { submit.dialog("region").let { it != null && it !== shown && it.view != null } }
            shown = submit.dialog("region")!!
            val v = shown!!.view!!
            assertEquals(title, v.findViewById<TextView>(R.id.tv_title)!!.text.toString())
            v.findViewById<WheelView>(R.id.wv_1)!!.setSeletion(index)
            shown!!.click(R.id.tv_action)
        }
        waitUntil { submit.text(R.id.tv_region) == "上海市上海市浦东新区" }
        assertToast("请填写详细地址") { submit.click(R.id.tv_action) }
        submit.type(R.id.et_address, "世纪大道1号")

        submit.click(R.id.tv_more)
        // Opened for result, so the record holds the intent that receiveResult needs below.
        val forMore = shadowOf(submit).nextStartedActivityForResult
        assertEquals(TicketMoreActivity::class.java.name, forMore.intent.component!!.className)
        val more = Robolectric.buildActivity(TicketMoreActivity::class.java, forMore.intent).setup().get()
        // The more-info screen refuses to close until at least one field is filled; the account
        // field alone is enough.
        assertToast("请至少填写一项内容") { more.click(R.id.tv_action) }
        more.type(R.id.et_account, "招商银行 6225880000000000")
        more.click(R.id.tv_action)
        assertTrue(more.isFinishing)
        shadowOf(submit).receiveResult(forMore.intent, shadowOf(more).resultCode, shadowOf(more).resultIntent)
        assertEquals("更多信息（已填写）", submit.text(R.id.tv_more))

        // Both orders are invoiced, so the screen's list and the server's list empty out, and the
        // history's first entry has type 2 and money 25.5.
        send(make, submit, started)
        waitUntil { list(make, R.id.lv_order).adapter!!.itemCount == 0 }
        assertEquals(0, (TestServer.post("api/userCenter/getCanInvoiceList", "userId" to uid, "languageId" to 1) as JSONArray).length())
        val history = TestServer.post("api/userCenter/historyInvoice", "userId" to uid, "languageId" to 1) as JSONArray
        assertEquals(2, history.getJSONObject(0).getInt("type"))
        assertEquals(25.5, history.getJSONObject(0).getDouble("money"), 0.001)
    }
}
