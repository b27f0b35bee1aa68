/*
 * Verifies the user's phone with an SMS code before the password change screen opens. The number
 * comes from the launching intent and is shown masked. Requesting a code sends an SMS with type 3
 * and starts a shared 60-second countdown, and the entered code is checked with the same type.
 * Only a successful check forwards the phone and title to ChangePwdActivity.
 */
package com.taltezo.user.ui.mine

import android.os.CountDownTimer
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.hidePhone
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_verify_phone_for_pwd.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class VerifyPhoneForUpdatePwdActivity : TransparentStatusBarActivity() {

    /**
     * Read on first use; the same value is masked in the header and sent with both the SMS and
     * verify requests.
     */
    private val phone by lazy { intent.getStringExtra("phone") }

    override fun initClick() {
        tv_get_code.onClick {
            sendSms()
        }
        btn_action.onClick {
            val code = et_code.text.toString()
            // Only the length is checked here, so any six characters reach the server, while for
            // example five characters stop at the toast with no request.
            if (code.length != 6) {
                myToast("请输入六位验证码")
            } else {
                HttpManager.verifyCode(phone, 3, code)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@VerifyPhoneForUpdatePwdActivity) {
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            startActivity<ChangePwdActivity>("phone" to phone, "title" to intent.getStringExtra("title"))
                            // Finishing removes this screen, so going back from the password
                            // screen does not return to verification.
                            finish()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_verify_phone_for_pwd
    }

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
        tv_phone.text = "设置密码需先验证您的手机号${phone.hidePhone()}"
    }

    /*获取验证码倒计时*/
    val countDownTimer = object : CountDownTimer(60000L, 1000L) {
        override fun onFinish() {
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so for example 59400 ms left shows as 59s.
            tv_get_code.text = "${millisUntilFinished / 1000}s"
        }
    }

    private fun sendSms() {
        showDialog()
        // Disabled before the request so repeated taps cannot send twice; it comes back on through
        // the error path or through the timer's onFinish.
        tv_get_code.isEnabled = false
        HttpManager.sendSms(phone, 3)
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun isShowToast() = true
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    myToast("发送成功")
                    countDownTimer.start()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_get_code.isEnabled = true
                    dismissDialog()
                }
            })
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from writing to the view after the activity is
        // gone.
        countDownTimer.cancel()
        super.onDestroy()
    }
}
