/*
 * Exercises the profile features reached from the Mine tab for a fresh TestServer user. It covers
 * the customer-service number and its dial intent, editing each UserInfoActivity field, picking an
 * avatar, sending feedback and applying as a driver. Two private helpers, edit and choose, wrap
 * the round trip for text fields and wheel dialogs. Both end by polling the profile text, because
 * the value appears only after the sub-screen's result or the dialog's save comes back. Results of
 * started screens are handed back with returnTo before the profile is read.
 */
package com.taltezo.user.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.view.WheelView
import com.taltezo.user.*
import com.taltezo.user.ui.mine.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /** Opens the editor behind [row], types [typed] and saves; the profile then shows [shown] in [value]. */
    private fun UserInfoActivity.edit(row: Int, typed: String, value: Int, shown: String = typed) {
        tap(v(row))
        // Only the signature row opens SetSignActivity with its et_content field. Every other row
        // shares InputUserInfoActivity and its et_name field.
        val sign = row == R.id.ll_sign
        val screen = if (sign) follow(SetSignActivity::class.java) else follow(InputUserInfoActivity::class.java)
        val field = screen.v<EditText>(if (sign) R.id.et_content else R.id.et_name)
        // The field is cleared first so an existing value cannot prefix the typed text. type then
        // feeds one code point at a time, so the input filter acts on each key.
        field.setText("")
        field.type(typed)
        tap(screen.titleBar.getRightButton(0))
        // The screen finishes only after its save, so the wait must come before returnTo hands the
        // result back.
        waitUntil { screen.isFinishing }
        screen.returnTo(this)
        waitUntil { text(value) == shown }
    }

    /** Opens the wheel dialog behind [row], turns it to [index] and confirms; the profile then shows [shown]. */
    private fun UserInfoActivity.choose(row: Int, tag: String, index: Int, value: Int, shown: String) {
        tap(v(row))
        // Both the wheel and its confirm button live in the dialog tagged [tag]. dialog waits for
        // that dialog to be on screen before either is touched.
        dialog(tag).v<WheelView>(R.id.wv_1).setSeletion(index)
        tap(dialog(tag).v(R.id.tv_action))
        waitUntil { text(value) == shown }
    }

    // The summary on Mine, the call to customer service, each profile field edited, the summary after.
    @Test
    fun mineSummaryCallAndEditingEachProfileField() {
        val userId = TestServer.newUser()
        val (main, mine) = openMine()
        val phone = mine.v<TextView>(R.id.tv_phone)
        // The number comes from the server, so the text is polled before the tap.
        waitUntil { phone.text == "400-800-1234" }
        tap(phone)
        val dial = shadowOf(main.get()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:400-800-1234", dial.dataString)

        tap(mine.v(R.id.cl_info))
        val info = main.get().follow(UserInfoActivity::class.java)
        // Nine characters. Mine later shows this nickname cut short.
        info.edit(R.id.ll_nickname, "周末一起去看海的人", R.id.tv_nickname)
        // A job takes letters and Chinese characters only.
        info.edit(R.id.ll_job, "产品经理2", R.id.tv_job, "产品经理")
        info.edit(R.id.ll_company, "示例科技有限公司", R.id.tv_company)
        info.edit(R.id.ll_sign, "安全出行每一天", R.id.tv_sign)
        tap(info.v(R.id.ll_sex))
        // button2 picks the second option of the sex dialog.
        tap(info.dialog("sex").v(R.id.button2))
        waitUntil { info.text(R.id.tv_sex) == "女" }
        tap(info.v(R.id.ll_birthday))
        tap(info.dialog("birthday").v(R.id.tv_action))
        // Confirming without turning the wheels keeps the dialog's starting date: 1 January of the
        // year 17 before the current one.
        waitUntil { info.text(R.id.tv_birthday) == "${Calendar.getInstance()[Calendar.YEAR] - 17}-01-01" }
        info.choose(R.id.ll_industry, "industry", 6, R.id.tv_industry, "信息传输、软件和信息技术服务业")
        info.choose(R.id.ll_education, "education", 2, R.id.tv_education, "本科")
        tap(info.v(R.id.ll_head))
        val pick = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // The picked image: a URI the test host can open (it has no media store).
        val picked = "android.resource://${info.packageName}/${R.mipmap.message}"
        // Delivers the picker's result as if the user had chosen the image. The upload is then
        // checked on the server, where headImg must equal the picked URI.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse(picked)))
        waitUntil { serverUser(userId).getString("headImg") == picked }

        main.pause().resume()
        // The nine-character nickname appears on Mine as its first seven characters followed by
        // "...".
        waitUntil { mine.v<TextView>(R.id.tv_name).text == "周末一起去看海..." }
        // The URI picked above points at R.mipmap.message, so this proves Mine loaded the new
        // avatar after the resume.
        assertEquals(R.mipmap.message, shadowOf(mine.v<ImageView>(R.id.iv_head).drawable).createdFromResId)
    }

    // Feedback; its form drops emoji as they are typed.
    @Test
    fun sendFeedbackWithoutEmoji() {
        TestServer.newUser()
        val (main, mine) = openMine()
        tap(mine.v(R.id.tv_feed_back))
        val feedback = main.get().follow(FeedbackActivity::class.java)
        // Submitting while empty only shows a toast, and the screen stays open.
        tap(feedback.titleBar.getRightButton(0))
        waitToast("请输入内容")
        // type sends each escaped code point whole, so the filter sees the complete character. The
        // remaining text is 司机很准时 (5) plus ，服务好 (4), nine characters in all, hence the 9/200
        // counter.
        feedback.v<EditText>(R.id.et_content).type("司机很准时\uD83D\uDE00，服务好\u2764")
        assertEquals("司机很准时，服务好", feedback.text(R.id.et_content))
        assertEquals("9/200", feedback.text(R.id.tv_count))
        tap(feedback.titleBar.getRightButton(0))
        val tip = feedback.dialog("ok")
        assertEquals("谢谢您的反馈，\n我们将尽快与您取得联系", tip.v<TextView>(R.id.tv_msg).text.toString())
        tap(tip.v(R.id.tv_ok))
        waitUntil { feedback.isFinishing }
    }

    // The driver application; a bad ID number is refused before anything is sent.
    @Test
    fun applyToBecomeDriver() {
        TestServer.newUser()
        val (main, mine) = openMine()
        tap(mine.v(R.id.tv_driver))
        val join = main.get().follow(JoinDriverActivity::class.java)
        // "1360000" plus four random digits makes an 11-digit number that is likely new on each
        // run.
        val phone = "1360000" + (1000..9999).random()
        join.put(R.id.et_name, "王五")
        // This ID number fails the app's check while the licence field holds the one that passes.
        // Submit therefore stops with a toast before any code is requested.
        join.put(R.id.et_id_card, "110105194912310021")
        join.put(R.id.et_license, "11010519491231002X")
        join.put(R.id.et_phone, phone)
        tap(join.v(R.id.tv_action))
        waitToast("请输入真实身份证号")
        join.put(R.id.et_id_card, "11010519491231002X")
        tap(join.v(R.id.tv_get_code))
        waitToast(join.getString(R.string.send_success))
        // Reads back from the test server the code it issued to this phone under type 6.
        join.put(R.id.et_code, smsCode(phone, 6))
        tap(join.v(R.id.tv_action))
        val tip = join.dialog("ok")
        assertEquals("提交成功！请您保持手机畅通，将会有专人和您联系，期待您的加入", tip.v<TextView>(R.id.tv_msg).text.toString())
        tap(tip.v(R.id.tv_ok))
        waitUntil { join.isFinishing }
    }
}
