/*
 * Collects a withdrawal request (amount, payout method, account and name) and submits it with
 * HttpManager.withdrawal. The balance comes from the intent's "money" extra; it is shown in the
 * amount hint and used as the upper limit. The method dialog updates type and relabels the two
 * account fields. The submit handler checks the fields in order, stops at the first failure with a
 * toast, and disables the button while the request runs. Success clears the amount and shows a tip
 * dialog whose dismissal opens the withdrawal record screen.
 */
package com.taltezo.user.ui.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.dialog.SelectWayDialog
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource

class WithdrawActivity : TransparentStatusBarActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_withdraw
    }

    /**
     * The value defaults to 0.00 when the extra is missing, and then any positive amount fails the
     * balance check.
     */
    private val balance by lazy { intent.getDoubleExtra("money",0.00) }

    /**
     * The dialog's onOk sets this value and the submit handler reads it. That keeps the
     * empty-field toast and the request type in step with the current labels.
     */
    private var type = 1// 提现方式 1:银行卡 2：支付宝 其他：微信




    override fun initView() {
        setTitle("提现")
        titleBar.addRightButton("提现记录", 0, View.OnClickListener {
            startActivity<WithdrawRecordActivity>()
        })

        // The ?. skips the recolor when getRightButton(0) returns null.
        titleBar.getRightButton(0)?.textColorResource = R.color.colorPrimaryDark

        // For example, a balance of 12.5 formats to the hint "12.50元可提现".
        findViewById<EditText>(R.id.et_money).hint = String.format("%.2f元可提现", balance)
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_way).setOnClickListener {
            val dialog = SelectWayDialog()
            // The dialog receives the current type so it can open with that method selected.
            dialog.arguments = bundleOf("way" to type)
            dialog.setCallback(object : SelectWayDialog.Callback {
                override fun onOk(way: Int, wayDesc: String) {
                    findViewById<TextView>(R.id.tv_way).text = wayDesc
                    type = way
                    // Each branch clears et_phone. This keeps an account typed for one method from
                    // being submitted under another.
                    when(way){
                        2 -> {
                            findViewById<TextView>(R.id.tv_title_1).text = "姓名"
                            findViewById<TextView>(R.id.tv_title_2).text = "支付宝账号"
                            findViewById<EditText>(R.id.et_name).hint = "填写姓名"
                            findViewById<EditText>(R.id.et_phone).hint = "填写支付宝账号"
                            findViewById<EditText>(R.id.et_phone).setText("")
                        }
                        1 -> {
                            findViewById<TextView>(R.id.tv_title_1).text = "持卡人姓名"
                            findViewById<TextView>(R.id.tv_title_2).text = "银行卡号"
                            findViewById<EditText>(R.id.et_name).hint = "填写持卡人姓名"
                            findViewById<EditText>(R.id.et_phone).hint = "填写银行卡号"
                            findViewById<EditText>(R.id.et_phone).setText("")
                        }
                        else -> {
                            findViewById<TextView>(R.id.tv_title_1).text = "姓名"
                            findViewById<TextView>(R.id.tv_title_2).text = "微信号"
                            findViewById<EditText>(R.id.et_name).hint = "填写姓名"
                            findViewById<EditText>(R.id.et_phone).hint = "填写微信号"
                            findViewById<EditText>(R.id.et_phone).setText("")
                        }
                    }
                }
            })
            dialog.show(supportFragmentManager,"way")
        }

        findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val moneyStr = findViewById<EditText>(R.id.et_money).text.toString()
            // Empty or non-numeric input such as "" or "abc" yields null and stops here.
            if (moneyStr.toDoubleOrNull() == null){
                myToast("请填写金额")
                return@setOnClickListener
            }
            // For example, a balance of 100.0 and an input of "120" stops here with the limit
            // toast.
            if (moneyStr.toDouble() > balance){
                myToast("最多可提现${balance}元")
                return@setOnClickListener
            }

            // Going by the hints set in onOk, this field holds the card number, the Alipay account
            // or the WeChat ID.
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            if (phone.isEmpty()){
                myToast(when(type){
                    1 -> {
                        "请银行卡号"
                    }
                    2 -> {
                        "请填写支付宝账号"
                    }
                    else -> {
                        "请填写微信号"
                    }
                })
                return@setOnClickListener
            }

            val name = findViewById<EditText>(R.id.et_name).text.toString()
            if (name.isEmpty()){
                myToast("请填写姓名")
                return@setOnClickListener
            }

            // The button is disabled before the request so repeated taps cannot send duplicate
            // withdrawals. Both onSuccess and onError enable it again.
            findViewById<TextView>(R.id.tv_action).isEnabled = false
            HttpManager.withdrawal(getUserId(),type, moneyStr.toDouble(),name,phone).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    findViewById<TextView>(R.id.tv_action).isEnabled = true
                    findViewById<EditText>(R.id.et_money).setText("")

                    // The record screen opens only when the user dismisses this tip, not
                    // immediately on success.
                    TipDialog().apply {
                        setDissmissCallback(object : TipDialog.OnDissmiss{
                            override fun onDismiss() {
                                startActivity<WithdrawRecordActivity>()
                            }

                        })
                        arguments = bundleOf("msg" to "提交成功！我们将尽快处理,\n请您注意查看到账情况！","isAlert" to true)
                    }.show(supportFragmentManager,"ok")

                    dismissDialog()
                }

                override fun isShowToast(): Boolean {
                   return true
                }

                override fun onError(errorCode: Int, msg: String) {
                    super.onError(errorCode, msg)
                    // The amount is kept on error so the user can resubmit it; only success clears
                    // the field.
                    findViewById<TextView>(R.id.tv_action).isEnabled = true
                    dismissDialog()
                }

            })
        }
    }
}
