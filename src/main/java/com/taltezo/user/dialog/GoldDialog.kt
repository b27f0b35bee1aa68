/*
 * Bottom-anchored dialog that asks how many gold coins to spend, checks the entry against an Int
 * "balance" from its arguments, and hands an accepted count to the Callback from setCallback
 * before closing. A separate rule link fetches agreement 14 through HttpManager, shows the host
 * activity's progress dialog while waiting, and opens H5Activity with the returned text.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optString
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.H5Activity
import com.google.gson.JsonObject
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.wrapContent

@Suppress("DEPRECATION")
class GoldDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_gold, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before the Dialog is built, so the frameless R.style.Dialog theme
        // takes effect.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window exists only once the dialog is built, so sizing happens here: full screen
        // width, content height, pinned to the bottom edge.
        dialog.window!!.setLayout(matchParent, wrapContent)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    /**
     * Read on first use and throws if no arguments were set; a missing key yields 0, and then
     * every nonzero count is rejected.
     */
    private val balance by lazy { arguments!!.getInt("balance") }

    private var callback: Callback? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this@GoldDialog.view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        this@GoldDialog.view!!.findViewById<TextView>(R.id.tv_balance).text = String.format("当前可用：%d", balance)
        this@GoldDialog.view!!.findViewById<TextView>(R.id.tv_action).setOnClickListener {
            val et_number = this@GoldDialog.view!!.findViewById<EditText>(R.id.et_number)
            val numStr = et_number.text.toString()
            if (numStr.isEmpty()) {
                myToast("请输入金币数量")
            } else {
                // More digits than an Int holds is more than any balance.
                val num = numStr.toIntOrNull() ?: Int.MAX_VALUE
                // Example with balance 100: "0" stops here, "150" fails the next check, and "40"
                // reaches the callback.
                if (num == 0) {
                    myToast("金币数量不能为0")
                } else if (num > balance) {
                    myToast("金币数量不能大于可用数量")
                } else {
                    // With no callback set, the accepted count is dropped, but the dialog still
                    // closes.
                    callback?.run { onOk(num) }
                    dismiss()
                }
            }
        }
        this@GoldDialog.view!!.findViewById<TextView>(R.id.tv_rule).setOnClickListener {
            // The cast throws ClassCastException unless the host is a BaseActivity, which supplies
            // showDialog and dismissDialog.
            val activity = this@GoldDialog.activity as BaseActivity
            activity.showDialog()
            HttpManager.getAgreement(14).defaultScheduler().subscribe(object : ResultDataSubscriber<JsonObject>(activity) {
                override fun onSuccess(msg: String?, data: JsonObject?) {
                    data?.let {
                        // The response may arrive after the fragment is detached; activity is then
                        // null and no page opens, but the progress dialog is still hidden below.
                        this@GoldDialog.activity?.run {
                            startActivity<H5Activity>(
                                    "title" to "金币使用说明",
                                    "url" to it.optString("context"),
                                    "type" to 1
                            )
                        }
                    }
                    activity.dismissDialog()
                }

                override fun isShowToast(): Boolean = true

                // The subscriber's default handling runs first, then the progress dialog is hidden
                // so a failed request doesn't leave it up.
                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    activity.dismissDialog()
                }
            })
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(num: Int)
    }
}
