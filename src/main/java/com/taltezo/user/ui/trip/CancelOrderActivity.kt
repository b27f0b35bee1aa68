/*
 * Lets the rider choose a cancellation reason, checks the fee the server would charge, and cancels
 * the order. Checking a radio button stores its reason. The action button validates that reason,
 * then submit asks for the fee. A positive fee shows a confirmation dialog before cancel runs,
 * while a zero fee calls cancel directly. The fee is kept in cancelMoney so cancel can send it and
 * hand it back to the caller, and a title-bar button opens an explanation page fetched from the
 * server.
 */
package com.taltezo.user.ui.trip

import android.app.Activity
import android.widget.RadioButton
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optDouble
import cn.sinata.xldutils.utils.optString
import com.taltezo.user.R
import com.taltezo.user.dialog.SuccessDialog
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_cancel_order.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivity

class CancelOrderActivity : TransparentStatusBarActivity() {
    /**
     * Order id taken from the launching intent; it is 0 when the extra is absent.
     */
    private val id by lazy { intent.getIntExtra("id", 0) }

    /**
     * Selects the wording of the fee prompt; it defaults to true when the caller passes nothing.
     */
    private val isSpecial by lazy { intent.getBooleanExtra("isSpecial", true) }
    override fun setContentView(): Int = R.layout.activity_cancel_order

    /**
     * Label of the selected reason; it stays empty until a button is checked, and an empty value
     * blocks submission.
     */
    private var reason = ""
    override fun initView() {
        setTitle("取消订单")
        // Fetches agreement 4 and, when data comes back, opens its context field in H5Activity.
        titleBar.addRightButton(imageRes = R.mipmap.explain) {
            HttpManager.getAgreement(4)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            if (data != null) {
                                startActivity<H5Activity>("title" to "取消说明", "url" to data.optString("context"), "type" to 1)
                            }
                            dismissDialog()
                        }

                        override fun isShowToast(): Boolean = true

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    override fun initClick() {
        rg.setOnCheckedChangeListener { _, checkedId ->
            reason = findViewById<RadioButton>(checkedId).text.toString()
            // The last option stores a fixed string instead of its label, and the click handler
            // then requires the typed description.
            if (checkedId == R.id.rb_8) {
                reason = "其他"
            }
        }
        tv_action.setOnClickListener {
            if (reason.isEmpty()) {
                myToast("请选择取消原因")
                return@setOnClickListener
            }
            // Only the last option requires a non-empty description; other reasons may be sent
            // with an empty one.
            if (rg.checkedRadioButtonId == R.id.rb_8) {
                if (et_content.text.toString().isEmpty()) {
                    myToast("请输入详细描述")
                    return@setOnClickListener
                }
            }
            submit()
        }
    }

    /**
     * Queries the cancellation fee first, so that the rider can confirm before being charged.
     */
    private fun submit() {
        showDialog()
        HttpManager.getCancelMoney(id)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // A null data object counts as 0.0, which skips the prompt and cancels at
                        // once.
                        cancelMoney = data?.optDouble("cancelMoney") ?: 0.0
                        if (cancelMoney > 0.0) {
                            //弹出提示框
                            TipDialog().apply {
                                // Special orders get a short fee message; other orders are also
                                // told that the fee comes out of the deposit and the rest is
                                // refunded.
                                val msg = if (isSpecial) "司机接单以后取消订单将\n收取您${cancelMoney}元服务费" else "司机接单以后取消订单将收取您${cancelMoney}元服务费,将从定金中扣除，取消以后剩余金额将原路退回"
                                arguments = bundleOf("msg" to msg, "ok" to "确定取消", "cancel" to "不取消")
                                setCallback(object : TipDialog.OnClickCallback {
                                    // Cancellation goes ahead only when the rider confirms;
                                    // onCancel leaves the order untouched.
                                    override fun onOk() {
                                        this@CancelOrderActivity.cancel()
                                    }

                                    override fun onCancel() {
                                    }
                                })
                                show(supportFragmentManager, "money")
                            }

                        } else {
                            cancel()
                        }
                        // Closes the loading dialog opened by submit, once the fee dialog is shown
                        // or cancel has been started.
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    /**
     * Fee from the last submit call; cancel sends it to the server and returns it under the money
     * extra.
     */
    private var cancelMoney: Double = 0.00
    /**
     * Sends the id, fee, reason and description, so submit must set cancelMoney before this runs.
     */
    internal fun cancel() {
        HttpManager.cancelOrder(id, cancelMoney, reason, et_content.text.toString())
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        val dialog = SuccessDialog()
                        dialog.setDissmissCallback(object : SuccessDialog.OnDissmiss {
                            override fun onDismiss() {
                                // The caller receives RESULT_OK with the fee only after the
                                // success dialog closes; then the screen finishes.
                                setResult(Activity.RESULT_OK, intent.putExtra("money", cancelMoney))
                                finish()
                            }

                        })
                        dialog.show(supportFragmentManager, "success")
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }
}
