/*
 * Shows a bottom-anchored dialog where the user enters a phone and a six-digit code. The get-code
 * button sends an SMS and disables itself; the 60-second countdown enables it again. The action
 * button verifies the code, and only when that succeeds does it update the phone for the host's
 * user, so the two requests run one after the other. The host's loading dialog wraps the verify
 * and update calls and is dismissed on every outcome.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import kotlinx.android.synthetic.main.dialog_update_phone.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Binds a phone to an account that has none (a third-party login), the way ModifyPhoneActivity
 * changes it: send a code, verify it, update the phone and keep it as "userPhone". The host must be
 * a BaseActivity.
 */
class UpdatePhoneDialog : DialogFragment() {

    /**
     * The timer is created on first use and reused by later clicks. onTick shows the remaining
     * whole seconds by integer division, e.g. 45900 ms left reads 45s. After a successful send,
     * onFinish is what enables the button again.
     */
    private val timer by lazy {
        object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "已发送 ${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                tv_get_code.text = getString(R.string.get_code)
                tv_get_code.isEnabled = true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_update_phone, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is set in onCreate because setStyle has to run before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only after the dialog has been created, so its full width and bottom
        // placement are set here.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requests report through the host, which also shows and hides the loading dialog.
        val activity = activity as BaseActivity
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            // The button is disabled before the request so repeated taps cannot send twice.
            // onError turns it back on, while success leaves it to the countdown.
            tv_get_code.isEnabled = false
            // The same type 4 as ModifyPhoneActivity, for both sending and verifying.
            HttpManager.sendSms(phone, 4).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(activity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    activity.myToast(activity.getString(R.string.send_success))
                    // The dialog may have been closed while the code was being sent.
                    if (this@UpdatePhoneDialog.view != null) timer.start()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    // This is null-checked because the dialog's views may already be destroyed
                    // when the error arrives.
                    tv_get_code?.isEnabled = true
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
            // Only the length is checked here, e.g. "12345" is rejected without a request; the
            // server judges the code itself.
            if (code.length != 6) {
                myToast(getString(R.string.erro_code_format))
                return@setOnClickListener
            }
            activity.showDialog()
            HttpManager.verifyCode(phone, 4, code).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(activity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    // This runs only after verification succeeded, using the host's logged-in user
                    // id.
                    HttpManager.updatePhone(activity.getUserId(), phone).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(activity) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            // The phone is kept under "userPhone", the key that
                            // TaltezoApp.exitToLogin removes on logout.
                            SPUtils.instance().put("userPhone", phone).apply()
                            activity.myToast("绑定成功")
                            activity.dismissDialog()
                            // The dialog closes only after the update succeeds; on either error it
                            // stays open for another try.
                            this@UpdatePhoneDialog.dismiss()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            activity.dismissDialog()
                        }
                    })
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    activity.dismissDialog()
                }
            })
        }
    }

    /**
     * The countdown writes to this dialog's views, so it stops with them.
     */
    override fun onDestroyView() {
        timer.cancel()
        super.onDestroyView()
    }
}
