/*
 * Robolectric tests that drive the login screen through SMS code, password and the two third-party
 * sign-ins, and the logout path from settings. Each test builds a fresh login screen with open(),
 * types into fields and clicks views by id, then waits on the latest toast or on the screen
 * finishing, since replies come back asynchronously. landedOnMain is the shared success check: the
 * screen finished, the next activity is Home, and SPUtils holds a positive user id. Codes and user
 * records are read back from TestServer, so those calls must come after the steps that create them
 * on the server.
 */
package com.taltezo.user.account

import android.view.View
import android.widget.EditText
import cn.sinata.xldutils.utils.SPUtils
import com.taltezo.user.AppTest
import com.taltezo.user.R
import com.taltezo.user.TestServer
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.texts
import com.taltezo.user.visibleTexts
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.login.LoginActivity
import com.taltezo.user.ui.mine.SettingActivity
import com.taltezo.user.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Log in by SMS code, password, WeChat/QQ, and log out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {
    /**
     * setup() takes the activity through its lifecycle to resumed, and each call returns a new
     * instance, so the tests share no screen.
     */
    private fun open() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    /**
     * The !! makes a test fail at once if the id is missing from the current layout.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun LoginActivity.click(id: Int) = findViewById<View>(id)!!.performClick()
    /**
     * Only the most recent toast is kept, so checks compare against the expected text instead of
     * asking whether any toast appeared.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()
    private fun sp() = SPUtils.instance()

    /** The login finished the screen and started MainActivity with the user saved. */
    private fun LoginActivity.landedOnMain(): Int {
        // Login finishes the screen only after the server answers, so this polls instead of
        // checking once.
        waitUntil { isFinishing }
        // nextStartedActivity consumes the recorded intent, so a second call would not see Home
        // again.
        assertEquals(MainActivity::class.java.name, shadowOf(this).nextStartedActivity.component!!.className)
        // The error test expects 0 here when nobody has logged in, so a positive id marks a saved
        // user.
        return sp().getInt("userId").also { assertTrue(it > 0) }
    }

    @Test
    fun smsCodeLogin() {
        val login = open()
        val phone = "13700000001"
        login.type(R.id.et_phone, phone)
        login.click(R.id.tv_get_code)
        // The code is fetched only after the send-success toast, because the server has issued no
        // code for this phone before then.
        waitUntil { toast() == "发送成功" }
        // Type 1 is the code kind this login screen requests; the phone-binding test asks for type
        // 4.
        val code = (TestServer.post("control/smsCode", "phone" to phone, "type" to 1) as JSONObject).getString("code")
        login.type(R.id.et_code, code)
        login.click(R.id.cb_rule)
        login.click(R.id.tv_action)
        login.landedOnMain()
        assertEquals(phone, sp().getString("userPhone"))
    }

    @Test
    fun smsCodeLoginErrors() {
        val login = open()
        // A seven-digit number is rejected on the device, so the toast is already there without
        // waiting.
        login.type(R.id.et_phone, "1380000")
        login.click(R.id.tv_get_code)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.et_phone, "13700000002")
        login.type(R.id.et_code, "123456")
        login.click(R.id.tv_action)
        // The agreement check runs before the code-length check: a full six-digit code with
        // cb_rule unchecked still gets the agreement toast.
        assertEquals("请阅读并同意《用户协议》", toast())
        login.click(R.id.cb_rule)
        login.type(R.id.et_code, "123")
        login.click(R.id.tv_action)
        // Three digits fail the local length check, so again there is no server call and no wait.
        assertEquals("请输入6位验证码", toast())
        login.type(R.id.et_code, "123456")
        login.click(R.id.tv_action)
        // A wrong six-digit code is only caught by the server, hence the wait, and the screen must
        // stay open with no user saved.
        waitUntil { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertEquals(0, sp().getInt("userId"))
    }

    @Test
    fun passwordLogin() {
        // Collects every message sent to the root java.util.logging logger while the flow runs.
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // Attached before the screen opens so that messages from the whole login are captured.
        Logger.getLogger("").addHandler(handler)
        val login = open()
        // tv_pwd switches the screen to password mode, where et_pwd replaces the SMS code.
        login.click(R.id.tv_pwd)
        login.click(R.id.cb_rule)
        login.type(R.id.et_phone, "13800000000")
        login.type(R.id.et_pwd, "654321")
        login.click(R.id.tv_action)
        // The wrong password is reported by the server, and the screen stays open so the user can
        // retry.
        waitUntil { toast() == "密码错误" }
        assertFalse(login.isFinishing)
        login.type(R.id.et_pwd, "123456")
        login.click(R.id.tv_action)
        // The server already knows this phone with user id 1, so a correct password must land on
        // that user.
        assertEquals(1, login.landedOnMain())
        Logger.getLogger("").removeHandler(handler)
        // The phone and password went to the server, not to the device log.
        assertTrue(logged.none { "13800000000" in it } && ShadowLog.getLogs().none { "13800000000" in it.msg })
    }

    @Test
    fun weChatAndQqLogin() {
        // Holds the previous iteration's user id, so the two sign-ins must produce different
        // users.
        var last = 0
        // Each triple gives the property prefix, the button id and the label used in the expected
        // toast and nickname.
        for ((key, button, label) in listOf(Triple("umeng.wx.", R.id.tv_wx, "微信"), Triple("umeng.qq.", R.id.tv_qq, "QQ"))) {
            val login = open()
            login.click(button)
            assertEquals("请阅读并同意《用户协议》", toast())
            login.click(R.id.cb_rule)
            login.click(button)
            // With no account properties set, the sign-in is expected to fail with a toast naming
            // the label.
            waitUntil { toast() == "登录失败 原因：没有可用的${label}账号" }
            // For the first triple this sets umeng.wx.uid to uid-umeng.wx. and umeng.wx.name to
            // the label plus the user suffix, which the test expects the sign-in to pick up.
            System.setProperty(key + "uid", "uid-$key")
            System.setProperty(key + "name", "${label}用户")
            try {
                login.click(button)
                val id = login.landedOnMain()
                assertNotEquals(last, id)
                last = id
                // Reads the new user back from the server to check that the name property became
                // the nickname.
                val user = TestServer.post("api/userCenter/getUserInfoById", "userId" to id, "languageId" to 1) as JSONObject
                assertEquals("${label}用户", user.getString("nickName"))
            } finally {
                // Cleared in finally so that a failure does not leave an account set for the next
                // iteration or test.
                System.clearProperty(key + "uid")
                System.clearProperty(key + "name")
            }
        }
    }

    @Test
    fun logout() {
        // Creates a logged-in user and saves it locally, so the settings screen has someone to log
        // out.
        TestServer.newUser()
        // A stored password is seeded so the test can see that logout clears it as well.
        sp().put("pwd", "sss").apply()
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        setting.findViewById<View>(R.id.tv_logout)!!.performClick()
        // The confirmation dialog is added under the tag "tip" asynchronously, so the test waits
        // for its view.
        waitUntil { setting.supportFragmentManager.findFragmentByTag("tip")?.view != null }
        val dialog = setting.supportFragmentManager.findFragmentByTag("tip") as TipDialog
        assertTrue(visibleTexts(dialog.view!!).contains("是否退出登录?"))
        dialog.view!!.findViewById<View>(R.id.tv_ok)!!.performClick()
        waitUntil { setting.isFinishing }
        // The login intent is read from the application's shadow, not from the settings screen's.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // getInt and getString give 0 and empty when a key is gone, so this checks that all three
        // saved values were cleared.
        assertEquals(listOf(0, "", ""), listOf(sp().getInt("userId"), sp().getString("userPhone"), sp().getString("pwd")))
        // Building the login screen from that intent must show the SMS-code mode, not the password
        // mode.
        assertTrue(Robolectric.buildActivity(LoginActivity::class.java, next).setup().get().texts().contains("获取验证码"))
    }
}
