/*
 * Lets the user top up an account balance. The action button checks the agreement box and the
 * typed amount, then asks for a payment method in a dialog. It requests an order from the server
 * and hands it to the WeChat or Alipay SDK through PayUtil. The activity registers as a
 * PayListener in initView and unregisters in onDestroy, so payment results arrive through
 * onPaySuccess, which closes the screen.
 */
package com.taltezo.user.ui.mine

import android.widget.CheckBox
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import com.taltezo.user.R
import com.taltezo.user.dialog.ChoosePayWayDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.util.pay.PayUtil
import com.taltezo.user.utils.pay.PayInfo
import com.taltezo.user.utils.pay.PayListener
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_recharge.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class RechargeActivity : TransparentStatusBarActivity(), PayListener {

    /**
     * Reached only because initView registered this activity with PayUtil; finishing the screen
     * ends the recharge flow.
     */
    override fun onPaySuccess() {
        myToast("充值成功")
        finish()
    }

    override fun onPayCancel() {

    }

    override fun initClick() {
        cb_rule.setOnClickListener {
            cb_rule.isChecked = !cb_rule.isChecked
        }
        tv_rule.setOnClickListener {
            // Agreement 12 is fetched on each tap. Its "context" field is passed to H5Activity
            // under the "url" key, and nothing opens when data is null.
            HttpManager.getAgreement(12)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            data?.let {
                                (data as JsonObject).run {
                                    startActivity<H5Activity>("title" to "示例出行充值协议", "url" to optString("context"), "type" to 1)
                                }
                            }
                            // The loading dialog is dismissed on both the success and the error
                            // path, so a failed request does not leave it on screen.
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean {
                            return true
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }

        tv_action.setOnClickListener {
            // The checks run in a fixed order: agreement, empty text, then positive amount. Each
            // failure toasts and returns before any dialog or request is made.
            if (!cb_rule.isChecked) {
                myToast("请阅读并同意《示例出行充值协议》")
                return@setOnClickListener
            }
            val tempMoney = et_money.text.toString()
            if (tempMoney.isEmpty()) {
                myToast("充值金额不能为空")
                return@setOnClickListener
            }
            // input that is not a number counts as an invalid amount
            val money = tempMoney.toDoubleOrNull() ?: 0.0
            if (money <= 0) {
                myToast("请输入正确的充值金额")
                return@setOnClickListener
            }
            val payWayDialog = ChoosePayWayDialog()
            payWayDialog.arguments = bundleOf("isRecharge" to true, "way" to 0)
            payWayDialog.setCallback(object : ChoosePayWayDialog.Callback {
                override fun onOk(way: String) {
                    // The server pay type is 2 for "支付宝" and 1 otherwise. The same dialog label
                    // also picks which SDK is called below.
                    HttpManager.recharge(userId, money, if (way == "支付宝") 2 else 1)
                            .defaultScheduler()
                            .subscribe(object : ResultDataSubscriber<Any>(this@RechargeActivity) {
                                override fun onSuccess(msg: String?, data: Any?) {
                                    data?.let {
                                        // The response data is cast straight to PayInfo. WeChat
                                        // gets the whole object, while Alipay gets only its
                                        // orderInfo, launched from this activity.
                                        val payInfo = (data as PayInfo)
                                        if (way == "微信") {
                                            PayUtil.weChatPay(payInfo)
                                        } else {
                                            PayUtil.aliPay(this@RechargeActivity, payInfo.orderInfo)
                                        }
                                    }
                                    dismissDialog()
                                }

                                override fun isShowToast(): Boolean {
                                    return true
                                }

                                override fun onError(code: Int, msg: String) {
                                    super.onError(code, msg)
                                    dismissDialog()
                                }
                            })
                }
            })
            payWayDialog.show(supportFragmentManager, "pay")
        }
        // Holds the last checked preset so that checking another one unchecks it, making the five
        // boxes act as a single-choice group. Unchecking a box leaves the amount field unchanged.
        var choosed: CheckBox? = null
        listOf<CheckBox>(cb_10, cb_20, cb_50, cb_100, cb_200).forEach {
            it.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    choosed?.isChecked = false
                    // Drops the label's last character, e.g. a label "100x" of length 4 gives
                    // "100". The cursor index 3 (the label's lastIndex) then equals the new text
                    // length, so the cursor lands at the end.
                    et_money.setText(it.text.subSequence(0, it.text.length - 1).toString())
                    et_money.setSelection(it.text.lastIndex)
                    choosed = it
                }
            }
        }
    }

    override fun initView() {
        setTitle("充值")
        // The balance comes from the launching intent; without the extra it shows "¥0.0".
        tv_balance.text = "¥" + intent.getDoubleExtra("balance", 0.0)
        // Pairs with the removal in onDestroy; without this registration onPaySuccess is never
        // called.
        PayUtil.addPayListener(this)
        PayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID")

    }

    override fun setContentView(): Int {
        return R.layout.activity_recharge
    }

    override fun onDestroy() {
        super.onDestroy()
        PayUtil.removePayListener(this)
        PayUtil.unregisterApp()
    }
}
