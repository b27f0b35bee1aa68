/*
 * Shows a bottom sheet of payment methods, marks the preselected one from the arguments, and sends
 * the tapped method's label to a Callback before dismissing. Both argument values are read lazily
 * on first use in onViewCreated, so the bundle has to be attached before the view is created. A
 * recharge flag hides the balance row.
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
import cn.sinata.xldutils.visible
import com.taltezo.user.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChoosePayWayDialog: DialogFragment() {
    /**
     * Preselected method code, defaulting to 2 when the key is absent; arguments!! throws if no
     * bundle was attached.
     */
    private val way by lazy { arguments!!.getInt("way",2) }
    private val isRecharge by lazy { arguments!!.getBoolean("isRecharge",false) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_pay_way,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.Dialog)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.setLayout(matchParent, wrapContent)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // While recharging, the balance row is gone, so the click listener set on it below never
        // fires.
        if (isRecharge)requireView().findViewById<TextView>(R.id.tv_balance).gone()
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Codes map to check icons: 1 to iv_wx, 2 to iv_ali and 3 to iv_balance. Any other value
        // leaves every icon as the layout defines it.
        when (way) {
            2 -> requireView().findViewById<ImageView>(R.id.iv_ali).visible()
        }
        when (way) {
            1 -> requireView().findViewById<ImageView>(R.id.iv_wx).visible()
        }
        when (way) {
            3 -> requireView().findViewById<ImageView>(R.id.iv_balance).visible()
        }

        // Each row reports a fixed label string rather than the numeric code, so the receiver has
        // to match on that text.
        requireView().findViewById<TextView>(R.id.tv_ali).setOnClickListener {
            callback?.onOk("支付宝")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_wx).setOnClickListener {
            callback?.onOk("微信")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_balance).setOnClickListener {
            callback?.onOk("余额支付")
            dismiss()
        }
    }

    private var callback:Callback?=null
    fun setCallback(callback: Callback){
        this.callback = callback

    }

    interface Callback {
        fun onOk(way:String)
    }
}
