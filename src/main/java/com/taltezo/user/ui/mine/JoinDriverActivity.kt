/*
 * Collects a driver applicant's name, ID number, phone, license number and SMS code, and submits
 * them for recruitment. The code button checks the phone, disables itself and requests an SMS;
 * success starts a 60-second countdown on the button label, and an error re-enables the button at
 * once. The submit button checks the fields in order, stops at the first failure with a toast,
 * then sends the request behind a progress dialog. The countdown timer is shared by the SMS
 * callback and onDestroy, which cancels it.
 */
package com.taltezo.user.ui.mine

import android.os.CountDownTimer
import android.text.InputFilter

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.isValidIdCard
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast

import com.taltezo.user.R
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_join_driver.*

import org.jetbrains.anko.bundleOf

class JoinDriverActivity : TransparentStatusBarActivity() {
    /**
     * Built on first access: 60000 ms in total with a tick every 1000 ms, so the label counts down
     * once per second until onFinish restores the text and re-enables the button.
     */
    private val timer by lazy {
        object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_get_code.text = getString(R.string.get_code)
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the fraction, so 42700 ms left shows as 42s.
                tv_get_code.text = "已发送 ${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun initClick() {
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            // Disabled before the request so repeated taps cannot send more SMS requests while one
            // is pending.
            tv_get_code.isEnabled = false
            HttpManager.sendSms(phone, 6)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            myToast(getString(R.string.send_success))
                            timer.start()
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            // The timer never started on this path, so the button must be
                            // re-enabled here or it would stay disabled.
                            tv_get_code.isEnabled = true
                            dismissDialog()
                        }
                    })
        }
        tv_action.setOnClickListener {
            val realName = et_name.text.toString()
            // An empty name is the only case rejected here; the input filters in initView bound
            // its length and content.
            if (realName.isEmpty()) {
                myToast("请填写真实姓名")
                return@setOnClickListener
            }
            val idCard = et_id_card.text.toString()
            if (!idCard.isValidIdCard()) {
                myToast("请输入真实身份证号")
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            val license = et_license.text.toString()
            if (!license.isValidIdCard()) {
                myToast("请输入正确的驾驶证号")
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            // Only the length is checked, so any six characters pass on to the server.
            if (code.length != 6) {
                myToast(getString(R.string.erro_code_format))
                return@setOnClickListener
            }
            // Every callback below dismisses this dialog, whether the request succeeds or fails.
            showDialog()
            HttpManager.driverRecruit(realName, idCard, phone, license, code)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun isShowToast() = true
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            TipDialog().apply {
                                // The screen closes only when this dialog is dismissed, so the
                                // user sees the confirmation before the activity finishes.
                                arguments = bundleOf("msg" to "提交成功！请您保持手机畅通，将会有专人和您联系，期待您的加入", "ok" to "确认", "isAlert" to true)
                                setDissmissCallback(object : TipDialog.OnDissmiss {
                                    override fun onDismiss() {
                                        finish()
                                    }
                                })
                            }.show(supportFragmentManager, "ok")
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })

        }
    }

    override fun setContentView() = R.layout.activity_join_driver

    override fun initView() {
        setTitle("招募司机")
        // Emoji are rejected and the name is capped at 10 characters as the user types.
        et_name.filters = arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(10))

    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from updating the button after the activity is destroyed.
        timer.cancel()
        super.onDestroy()
    }
}
