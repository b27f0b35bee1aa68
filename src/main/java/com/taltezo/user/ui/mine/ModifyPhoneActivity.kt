/*
 * Lets the user change their phone number: one button requests an SMS code for the entered number,
 * and another verifies that code and then submits the new number. The update request starts only
 * after verification succeeds. On success the number is saved in preferences under "userPhone" and
 * returned to the caller as the "phone" extra with RESULT_OK. The countdown timer is shared by the
 * code button and onDestroy.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast

import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_modify_phone.*

class ModifyPhoneActivity: TransparentStatusBarActivity() {
    // Built on first use and runs 60 seconds, ticking once per second, to count down on the code
    // button.
    private val timer by lazy {
        object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59500 ms remaining shows as 59s.
                tv_get_code.text = "已发送 ${millisUntilFinished/1000}s"
            }

            /**
             * Re-enables the button only once the countdown ends after a successful send.
             */
            override fun onFinish() {
                tv_get_code.text = getString(R.string.get_code)
                tv_get_code.isEnabled = true
            }
        }
    }
    override fun setContentView() = R.layout.activity_modify_phone

    override fun initView() {
        setTitle("修改手机号")
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()){
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            // Disabled before the request so repeated taps can't send again while it is pending;
            // onError or the timer's onFinish enables it again.
            tv_get_code.isEnabled = false
            HttpManager.sendSms(phone, 4).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun isShowToast() = true
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    myToast(getString(R.string.send_success))
                    // The countdown starts only after the server accepts the send.
                    timer.start()
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    tv_get_code.isEnabled = true
                    dismissDialog()
                }
            })
        }
        tv_action.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            // Only the length is checked, so any six characters pass to the server.
            if (code.length != 6) {
                myToast(getString(R.string.erro_code_format))
                return@setOnClickListener
            }
            HttpManager.verifyCode(phone, 4, code).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this){
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            // The outer activity is passed explicitly because `this` here refers
                            // to the enclosing subscriber.
                            HttpManager.updatePhone(userId, phone).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this@ModifyPhoneActivity){
                                override fun isShowToast() = true
                                override fun onSuccess(msg: String?, data: JsonObject?) {
                                    myToast("修改成功")
                                    SPUtils.instance().put("userPhone", phone).apply()
                                    setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone))
                                    finish()
                                    dismissDialog()
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                }
                            })
                            // This runs as soon as the update request is subscribed, before it
                            // completes.
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    override fun onDestroy() {
        // Reading the lazy timer here creates it even if it was never started, and cancelling it
        // then has no effect.
        timer.cancel()
        super.onDestroy()
    }
}
