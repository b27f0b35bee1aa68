/*
 * Covers the safety centre for a fresh TestServer user: changing the bound phone, setting and then
 * changing the password, and adding and then editing the emergency contact. The user's phone is
 * read from the userPhone preference. Each flow moves between screens with follow. Each first
 * enters a bad value and checks its refusal toast, then enters the good value. Outcomes are
 * confirmed on the server as well as on screen, through serverUser or, for passwords, a login call
 * using the MD5 of the new password.
 */
package com.taltezo.user.profile

import android.view.View
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.md5
import com.taltezo.user.*
import com.taltezo.user.ui.mine.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SafetyTest : AppTest() {
    /**
     * Keeps the first three and last four characters: 13712345678 becomes 137****5678.
     */
    private fun masked(phone: String) = phone.take(3) + "****" + phone.takeLast(4)

    // The safety centre from Mine, then a new phone number, its code checked by the server.
    @Test
    fun safetyCentreChangesBoundPhone() {
        val userId = TestServer.newUser()
        // Read after newUser, so the masked text on screen can be compared with this user's own
        // number.
        val phone = SPUtils.instance().getString("userPhone")
        val (main, mine) = openMine()
        tap(mine.v(R.id.tv_safe))
        val safe = main.get().follow(SafeActivity::class.java)
        assertEquals(masked(phone), safe.text(R.id.tv_phone))
        // A user with no password sees this title. After one is set, the same row changes, which
        // setThenChangePassword relies on.
        assertEquals("设置密码", safe.text(R.id.tv_pwd))

        tap(safe.v(R.id.ll_change_phone))
        val change = safe.follow(ChangePhoneActivity::class.java)
        assertEquals("您当前的手机号为${masked(phone)}", change.text(R.id.tv_phone))
        tap(change.v(R.id.tv_change_phone))
        val modify = change.follow(ModifyPhoneActivity::class.java)
        // %08d pads the user id to eight digits, giving an 11-digit number unique to this user; id
        // 42 gives 13700000042.
        val newPhone = "137%08d".format(userId)
        modify.put(R.id.et_phone, newPhone)
        tap(modify.v(R.id.tv_get_code))
        waitToast(modify.getString(R.string.send_success))
        val code = smsCode(newPhone, 4)
        // Whatever code was issued, the value entered differs from it, so the wrong-code toast is
        // certain.
        modify.put(R.id.et_code, if (code == "000000") "111111" else "000000")
        tap(modify.v(R.id.tv_action))
        waitToast("验证码错误")
        modify.put(R.id.et_code, code)
        tap(modify.v(R.id.tv_action))
        waitToast("修改成功")
        // Back to the safety centre it came from, which shows the new number; no second one opens.
        waitUntil { modify.isFinishing }
        // Null shows that the success path started no further screen.
        assertNull(shadowOf(modify).nextStartedActivity)
        // Results go back down the chain in order, modify to change and then change to safe,
        // before safe's text is read.
        modify.returnTo(change)
        change.returnTo(safe)
        assertEquals(masked(newPhone), safe.text(R.id.tv_phone))
        assertEquals(newPhone, serverUser(userId).getString("phone"))
    }

    /** From the safety centre: verify the phone by SMS, then save [pwd]; the server then takes a login with it. */
    private fun SafeActivity.savePassword(phone: String, title: String, pwd: String) {
        assertEquals(title, text(R.id.tv_pwd))
        tap(v(R.id.tv_pwd))
        val verify = follow(VerifyPhoneForUpdatePwdActivity::class.java)
        assertEquals(title, verify.title)
        tap(verify.v(R.id.tv_get_code))
        waitToast("发送成功")
        // Five digits, one short of six, trips the length check before the real code is used.
        verify.put(R.id.et_code, "12345")
        tap(verify.v(R.id.btn_action))
        waitToast("请输入六位验证码")
        verify.put(R.id.et_code, smsCode(phone, 3))
        tap(verify.v(R.id.btn_action))
        val change = verify.follow(ChangePwdActivity::class.java)
        // Verify finishes as it opens the password screen, so it does not stay on the back stack.
        assertTrue(verify.isFinishing)
        // With its spaces this is seven characters and without them five. It must still get the
        // too-short toast.
        change.put(R.id.et_pwd, " 12345 ")
        tap(change.v(R.id.btn_action))
        waitToast("密码不能少于六位")
        change.put(R.id.et_pwd, pwd)
        tap(change.v(R.id.btn_action))
        waitToast(if (title == "设置密码") "密码设置成功" else "密码修改成功")
        waitUntil { change.isFinishing }
        // The MD5 here must match the form the app saved the password in, or this login would not
        // match.
        TestServer.post("api/user/userLogin", "type" to 2, "phone" to phone, "languageId" to 1, "password" to pwd.md5())
    }

    // Set a password, then change it.
    @Test
    fun setThenChangePassword() {
        TestServer.newUser()
        val phone = SPUtils.instance().getString("userPhone")
        val safe = Robolectric.buildActivity(SafeActivity::class.java).setup()
        safe.get().savePassword(phone, "设置密码", "abc123")
        // Pausing and resuming makes the centre refresh, so the row now carries the
        // change-password title.
        safe.pause().resume()
        safe.get().savePassword(phone, "修改密码", "xyz789")
    }

    // Add the emergency contact (a name is required), then edit it.
    @Test
    fun addThenEditEmergencyContact() {
        val userId = TestServer.newUser()
        val safe = Robolectric.buildActivity(SafeActivity::class.java).setup().get()
        tap(safe.v(R.id.tv_contact))
        val contact = safe.follow(ContactActivity::class.java)
        val form = contact.v<View>(R.id.cl_edit)
        val name = contact.v<View>(R.id.tv_name)
        // A user with no contact gets the edit form straight away. The wait covers the fetch that
        // decides this.
        waitUntil { form.isShown }
        contact.put(R.id.et_phone, "13612345678")
        contact.put(R.id.et_relation, "父亲")
        tap(contact.v(R.id.tv_action))
        // Phone and relation are filled but the name is empty, so the add is refused.
        waitToast("请填写姓名")
        contact.put(R.id.et_name, "张三")
        tap(contact.v(R.id.tv_action))
        waitToast("添加成功")
        waitUntil { name.isShown && contact.text(R.id.tv_name) == "张三" }
        // After a save the form hides and the read-only name view shows in its place.
        assertFalse(form.isShown)

        tap(contact.v(R.id.tv_edit))
        assertTrue(form.isShown)
        contact.put(R.id.et_name, "李四")
        contact.put(R.id.et_relation, "朋友")
        tap(contact.v(R.id.tv_action))
        waitUntil { name.isShown && contact.text(R.id.tv_name) == "李四" }
        val user = serverUser(userId)
        // The server keeps the unchanged phone with the edited name and relation, in the order
        // listed.
        assertEquals(listOf("李四", "13612345678", "朋友"), listOf("urgencyName", "urgencyPhone", "urgencyType").map { user.getString(it) })
    }
}
