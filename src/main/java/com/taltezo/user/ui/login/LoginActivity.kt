/*
 * Signs a user in by SMS code, by password, or through WeChat or QQ authorisation via UMShareAPI.
 * initClick wires every control: two tabs swap the visible inputs, and tv_action validates the
 * form before choosing the code or password path from which tab is checked. Third-party login
 * starts with getPlatformInfo and returns through this activity's UMAuthListener callbacks;
 * onActivityResult must forward results to UMShareAPI for those callbacks to fire. Every
 * successful login stores userId, phone and password through SPUtils, opens MainActivity and
 * finishes this screen. The lazily built countdown timer is shared by the get-code handler and
 * onDestroy.
 */
package com.taltezo.user.ui.login

import android.content.Intent
import android.graphics.Typeface
import android.os.CountDownTimer

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString

import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.LoginData
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.startActivity

/**
 * Acts as its own UMAuthListener, so both the WeChat and QQ buttons pass this activity as the
 * callback.
 */
class LoginActivity : TransparentStatusBarActivity(),UMAuthListener {
    override fun onStart(p0: SHARE_MEDIA?) {
    }

    override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
    }

    /**
     * Runs after getPlatformInfo succeeds. The platform code is 1 for WEIXIN and 2 for anything
     * else, and the uid fills only the matching slot. For example, QQ with uid "abc" gives
     * thirdLogin(2, null, "abc", iconurl, name). A missing uid, icon or name becomes an empty
     * string.
     */
    override fun onComplete(platform: SHARE_MEDIA?, p1: Int, data: MutableMap<String, String>?) {
        HttpManager.thirdLogin(
            if (platform == SHARE_MEDIA.WEIXIN) 1 else 2,
            if (platform == SHARE_MEDIA.WEIXIN) data?.get("uid") ?: ""  else null,
            if (platform == SHARE_MEDIA.QQ) data?.get("uid") ?: ""  else null,
            data?.get("iconurl") ?: "",
            data?.get("name") ?: ""
        ).defaultScheduler().subscribe(object : ResultDataSubscriber<LoginData>(this) {
            override fun onSuccess(msg: String?, data: LoginData?) {
                // When data is null nothing is stored and the user stays on this screen, but the
                // dialog is still dismissed below.
                data?.apply {
                    // All three login paths write these same three keys.
                    SPUtils.instance()
                        .put("userId", userId)
                        .put("userPhone", phone)
                        .put("pwd", password)
                        .apply()
                    startActivity<MainActivity>()
                    finish()
                }
                dismissDialog()
            }

            override fun onError(code: Int, msg: String) {
                super.onError(code, msg)
                dismissDialog()
            }
        })
    }

    /**
     * If throwable or its message is null, the template puts the text "null" into the toast.
     */
    override fun onError(p0: SHARE_MEDIA?, p1: Int, throwable: Throwable?) {
        myToast("登录失败 原因：${throwable?.message}")
    }

    override fun initClick() {
        // Switches to code mode. tv_action reads tv_code.isChecked and tv_pwd.isChecked to pick
        // its path, so these two flags are always set opposite to each other.
        tv_code.setOnClickListener {
            tv_code.isChecked = true
            tv_pwd.isChecked = false
            view1.visible()
            vieww.gone()
            tv_code.typeface = Typeface.DEFAULT_BOLD
            tv_pwd.typeface = Typeface.DEFAULT
            et_code.visible()
            et_pwd.gone()
            tv_get_code.visible()
        }
        // Mirror of the code tab: shows the password field and hides the get-code button.
        tv_pwd.setOnClickListener {
            tv_code.isChecked = false
            tv_pwd.isChecked = true
            vieww.visible()
            view1.gone()
            tv_pwd.typeface = Typeface.DEFAULT_BOLD
            tv_code.typeface = Typeface.DEFAULT
            et_pwd.visible()
            et_code.gone()
            tv_get_code.gone()
        }
        tv_rule.setOnClickListener {
            showDialog()
            // Agreement type 1. On success, its "context" field is opened as the URL in
            // H5Activity, with type 1.
            HttpManager.getAgreement(1)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@LoginActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            startActivity<H5Activity>("title" to "用户协议","url" to it.optString("context"),"type" to 1)
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
        }
        // The phone number is validated before any request is made. The button stays disabled
        // until the send fails or the countdown finishes, which blocks repeated sends.
        tv_get_code.setOnClickListener {
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            tv_get_code.isEnabled = false
            HttpManager.sendSms(phone, 1)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this@LoginActivity) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        myToast(getString(R.string.send_success))
                        // The first use here creates the lazy timer.
                        timer.start()
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        // Re-enabled only on failure. On success, the timer's onFinish re-enables
                        // the button.
                        tv_get_code.isEnabled = true
                        dismissDialog()
                    }
                })
        }
        // Checks run in order: agreement box, phone format, then a code of exactly 6 characters in
        // code mode or a password of at least 6 in password mode. Only the active mode's field is
        // checked, because each length test is gated on its tab.
        tv_action.setOnClickListener {
            if (!cb_rule.isChecked) {
                myToast(getString(R.string.erro_rule))
                return@setOnClickListener
            }
            val phone = et_phone.text.toString()
            if (!phone.isValidPhone()) {
                myToast(getString(R.string.erro_phone_format))
                return@setOnClickListener
            }
            val code = et_code.text.toString()
            if (tv_code.isChecked && code.length != 6) {
                myToast(getString(R.string.erro_code_format))
                return@setOnClickListener
            }
            val pwd = et_pwd.text.toString()
            if (tv_pwd.isChecked && pwd.length < 6) {
                myToast(getString(R.string.erro_pwd_format))
                return@setOnClickListener
            }
            showDialog()
            // Code mode is two chained requests. login(1, phone) is sent only after verifyCode
            // succeeds, and each request dismisses the dialog on error.
            if (tv_code.isChecked) {
                HttpManager.verifyCode(phone, 1, code)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this@LoginActivity) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            // Login type 1 sends only the phone number, relying on the code
                            // verified just before.
                            HttpManager.login(1, phone)
                                .defaultScheduler()
                                .subscribe(object : ResultDataSubscriber<LoginData>(this@LoginActivity) {
                                    override fun onSuccess(msg: String?, data: LoginData?) {
                                        data?.apply {
                                            SPUtils.instance()
                                                .put("userId", userId)
                                                .put("userPhone",phone)
                                                .put("pwd", password)
                                                .apply()
                                            startActivity<MainActivity>()
                                            finish()
                                        }
                                        dismissDialog()
                                    }
                                    override fun onError(code: Int, msg: String) {
                                        super.onError(code, msg)
                                        dismissDialog()
                                    }
                                })
                            // This runs as soon as the nested login request is subscribed, before
                            // its result arrives.
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
            } else {
                // Login type 2 sends the md5 of the typed password rather than the raw text.
                HttpManager.login(2, phone, pwd.md5())
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<LoginData>(this@LoginActivity) {
                        override fun onSuccess(msg: String?, data: LoginData?) {
                            data?.apply {
                                SPUtils.instance()
                                    .put("userId", userId)
                                    .put("userPhone",phone)
                                    .put("pwd", password)
                                    .apply()
                                startActivity<MainActivity>()
                                finish()
                            }
                            dismissDialog()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
            }
        }
        // Third-party login also requires the agreement box. Results arrive in onComplete or
        // onError on this activity.
        tv_wx.setOnClickListener {
            if (cb_rule.isChecked) {
                UMShareAPI.get(this)
                    .getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this)
            } else {
                myToast(getString(R.string.erro_rule))
            }

        }
        tv_qq.setOnClickListener {
            if (cb_rule.isChecked) {
                UMShareAPI.get(this)
                    .getPlatformInfo(this, SHARE_MEDIA.QQ, this)
            } else {
                myToast(getString(R.string.erro_rule))
            }
        }
    }

    // Countdown shown on the "get code" button after an SMS has been sent
    private val timer by lazy {
        // Counts down 60 seconds in 1-second ticks.
        object : CountDownTimer(60 * 1000L, 1000L) {
            override fun onFinish() {
                // Restores the label and lets the user request a new code.
                tv_get_code.text = getString(R.string.get_code)
                tv_get_code.isEnabled = true
            }

            /**
             * Integer division drops the fraction, so 59500 ms remaining shows 59s.
             */
            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "已发送 ${millisUntilFinished / 1000}s"
            }
        }
    }

    override fun initView() {
        setTitle(getString(R.string.login))
        // Hides the title bar's left button.
        titleBar.showLeft(false)
    }

    override fun setContentView(): Int {
        return R.layout.activity_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forward, the WeChat and QQ authorisation results would never reach the
        // UMAuthListener callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Stops further ticks from writing to tv_get_code after the activity is destroyed. If no
        // code was ever sent, this line creates the lazy timer just to cancel it.
        timer.cancel()
        super.onDestroy()
    }
}
