/*
 * Checks the settings hub, the agreement pages reachable from several screens, and the update
 * check against the server's version. opensDoc taps a view, follows the H5Activity it starts and
 * checks the title. It also checks that the page loaded serverRoot() plus page/agreement/<type>,
 * which ties each entry point to one agreement number. The two version tests share server state
 * set through control/version. sameVersionIsLatest restores 1.1 in finally, so the other test
 * still finds a newer version.
 */
package com.taltezo.user.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.sinata.download.service.DownloadService
import com.taltezo.user.*
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.login.LoginActivity
import com.taltezo.user.ui.mine.*
import com.taltezo.user.ui.trip.CancelOrderActivity
import com.taltezo.user.ui.trip.OrderDetailActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    /** Tapping [v] opens H5Activity on the server's page for agreement [type]. */
    private fun Activity.opensDoc(v: View?, type: Int, title: String) {
        // v may be null; tap then fails at once on its !!.
        tap(v)
        val h5 = follow(H5Activity::class.java)
        assertEquals(title, h5.title)
        assertEquals(serverRoot() + "page/agreement/$type", h5.loadedUrl())
    }

    // The settings hub and each page it links, then every other entry point of the documents.
    @Test
    fun settingsHubAndPlatformDocumentsOpenServerPages() {
        val userId = TestServer.newUser()
        val (main, mine) = openMine()
        tap(mine.v(R.id.tv_setting))
        val setting = main.get().follow(SettingActivity::class.java)
        // V1.0 is the app's own version as the hub shows it. The update tests compare it with the
        // server's.
        assertTrue(setting.texts().containsAll(listOf("计费规则", "平台协议", "关于我们", "检查更新", "V1.0", "退出登录")))
        setting.opensDoc(setting.v(R.id.tv_rule), 13, "平台协议")
        setting.opensDoc(setting.v(R.id.tv_about), 8, "关于我们")
        tap(setting.v(R.id.tv_guide))
        val rules = setting.follow(CalculateRuleActivity::class.java)
        rules.opensDoc(rules.v(R.id.tv_special), 2, "专车计费规则说明")
        rules.opensDoc(rules.v(R.id.tv_pack), 3, "包车计费规则说明")

        // Screens outside the hub are built directly and taken only as far as their agreement
        // link.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.opensDoc(login.v(R.id.tv_rule), 1, "用户协议")
        val create = openOrderScreen().get()
        create.opensDoc(create.v(R.id.tv_rule), 1, "用户协议")
        val orderId = placeOrder(userId)
        // The cancel screen needs a real order id in its extras. Its link is the first title-bar
        // button.
        val cancel = Robolectric.buildActivity(CancelOrderActivity::class.java, Intent().putExtra("id", orderId)).setup().get()
        cancel.opensDoc(cancel.titleBar.getRightButton(0), 4, "取消说明")
        val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
        recharge.opensDoc(recharge.v(R.id.tv_rule), 12, "示例出行充值协议")
        // The gold rules: paying the finished order, in the gold dialog.
        listOf("accept", "arrive", "start", "finish").forEach { TestServer.post("control/$it", "orderId" to orderId) }
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent().putExtra("id", orderId)).setup().get()
        // The button appears only after the finished order has loaded, and its text must be the
        // pay label before it is tapped.
        waitUntil { detail.v<View>(R.id.tv_action).isShown && detail.text(R.id.tv_action) == "立即支付" }
        tap(detail.v(R.id.tv_action))
        // The gold dialog is reached from the pay dialog's gold row, and its rule link is the last
        // entry point.
        tap(detail.dialog("pay").v(R.id.tv_gold))
        detail.opensDoc(detail.dialog("gold").v(R.id.tv_rule), 14, "金币使用说明")
    }

    // The server's version (1.1 in its seed) is newer, so the update is offered and downloaded.
    @Test
    fun newerVersionOffersTheDownload() {
        TestServer.newUser()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // new_version is shown once the check finds the server newer, so its showing is the signal
        // to go on.
        waitUntil { setting.v<View>(R.id.new_version).isShown }
        tap(setting.v(R.id.tv_update))
        val tip = setting.dialog("up")
        assertEquals("检查到新版本，是否立即更新？", tip.v<android.widget.TextView>(R.id.tv_msg).text.toString())
        // Granted before confirming so the download can start without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(tip.v(R.id.tv_ok))
        waitToast("开始更新")
        val service = shadowOf(setting).nextStartedService
        assertEquals(DownloadService::class.java.name, service.component!!.className)
        // The download address combines the server root with the server's 1.1 version.
        assertEquals(serverRoot() + "files/taltezo-user-1.1.apk", service.getStringExtra("url"))
        assertEquals(3, service.getIntExtra("type", 0))
    }

    // With the server on the app's own version there is nothing to download.
    @Test
    fun sameVersionIsLatest() {
        TestServer.newUser()
        TestServer.post("control/version", "versions" to "1.0")
        // The version lives on the shared server, so try/finally puts 1.1 back even when an
        // assertion fails.
        try {
            val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
            tap(setting.v(R.id.tv_update))
            waitToast("当前已经是最新版本了")
            // Compared with false so a failure message shows the actual visibility.
            assertEquals(false, setting.v<View>(R.id.new_version).isShown)
        } finally {
            TestServer.post("control/version", "versions" to "1.1")
        }
    }
}
