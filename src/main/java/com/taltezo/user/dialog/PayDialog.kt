/*
 * Bottom-anchored payment summary that shows an amount and lets the user change the payment method
 * and the gold coins to apply, each through its own child dialog. Arguments supply the amount,
 * balance, title, an initial payWay and isDing, and the child dialogs write back into payWay and
 * gold through callbacks. The confirm button only reports the current payWay and gold to the
 * registered Callback; closing is left to the caller or the close icon.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.sinata.xldutils.gone
import com.taltezo.user.R
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class PayDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window!!.setLayout(matchParent, wrapContent)
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    private val isDing by lazy { arguments!!.getBoolean("isDing") }
    val money by lazy { arguments!!.getDouble("money") }
    val balance by lazy { arguments!!.getInt("balance") }
    private val title by lazy { arguments!!.getString("title", "") }
    private var callback: Callback? = null
    // 1: WeChat, 2: Alipay, 3: other
    var payWay = 2
    /**
     * Coins chosen in GoldDialog; this stays 0 until a count is accepted there.
     */
    var gold = 0
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An argument overrides the default of 2; only way 1 relabels tv_way, and other ways keep
        // the layout's own label.
        payWay = arguments!!.getInt("payWay", payWay)
        if (payWay == 1) this@PayDialog.view!!.findViewById<TextView>(R.id.tv_way).text = "微信"
        if (title.isNotEmpty()) {
            this@PayDialog.view!!.findViewById<TextView>(R.id.tv_title).text = title
        }
        // Two decimals, e.g. money 12.5 shows as "12.50元".
        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_money).text = String.format("%.2f元", money)
        // With the gold row hidden, GoldDialog can't be opened, so gold keeps its value, which is
        // 0 unless set from outside.
        if (isDing) {
            this@PayDialog.view!!.findViewById<TextView>(R.id.tv_gold).gone()
            this@PayDialog.view!!.findViewById<TextView>(R.id.tv_gold_title).gone()
        }
        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_way).setOnClickListener {
            with(ChoosePayWayDialog()) {
                arguments = bundleOf("way" to this@PayDialog.payWay, "money" to this@PayDialog.money)
                setCallback(object : ChoosePayWayDialog.Callback {
                    override fun onOk(way: String) {
                        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_way).text = way
                        // Maps the chosen label back to a code; any label other than the two named
                        // ones becomes 3.
                        this@PayDialog.payWay = when (way) {
                            "支付宝" -> 2
                            "微信" -> 1
                            else -> 3
                        }
                    }
                })
                // Shown through this dialog's fragmentManager, so it opens as a sibling dialog
                // above PayDialog rather than as a child fragment.
                show(this@PayDialog.fragmentManager, "way")
            }
        }
        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_gold).setOnClickListener {
            with(GoldDialog()) {
                arguments = bundleOf("balance" to this@PayDialog.balance, "money" to this@PayDialog.money)
                setCallback(object : GoldDialog.Callback {
                    override fun onOk(num: Int) {
                        // Both the stored count and the label update together, so the value sent
                        // on confirm matches what is displayed.
                        this@PayDialog.gold = num
                        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_gold).text = num.toString()
                    }
                })
                show(this@PayDialog.fragmentManager, "gold")
            }
        }
        this@PayDialog.view!!.findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // This doesn't dismiss; a null callback makes the button do nothing.
            callback?.run { onOk(payWay, gold) }
        }
        this@PayDialog.view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(way: Int, gold: Int)
    }
}
