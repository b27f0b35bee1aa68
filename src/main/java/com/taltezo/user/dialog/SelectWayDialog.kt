/*
 * Bottom-sheet picker that offers three payout options and reports the chosen one to the caller as
 * a code (1, 2 or 3) together with its label. The "way" argument only decides which option shows
 * its tick. Each option tap calls the registered Callback and then closes the dialog. setCallback
 * must be called before the user taps, because the listener is held only in a plain field.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.sinata.xldutils.visible

import com.taltezo.user.R

import kotlinx.android.synthetic.main.dialog_pay_way.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SelectWayDialog : DialogFragment() {

    interface Callback {
        fun onOk(way: Int, wayDesc: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_pay_way, container, false)

    /**
     * Read lazily on first use in onViewCreated. The !! throws if the dialog was shown without an
     * arguments bundle, while a missing key falls back to 1.
     */
    private val way: Int by lazy {
        arguments!!.getInt("way", 1)
    }

    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.apply {
            setLayout(matchParent, wrapContent)
            setGravity(Gravity.BOTTOM)
        }
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iv_close.setOnClickListener { dismiss() }
        tv_title.text = "提现方式"
        tv_ali.text = "银行卡提现"
        tv_wx.text = "支付宝提现"
        tv_balance.text = "微信提现"
        if (way == 1)iv_ali.visible()
        if (way == 2)iv_wx.visible()
        if (way == 3)iv_balance.visible()

        // Each view sends a fixed code plus the label set above, so the code and its description
        // always stay paired.
        tv_ali.setOnClickListener {
            callback?.onOk(1, tv_ali.text.toString())
            dismiss()
        }

        tv_wx.setOnClickListener {
            callback?.onOk(2, tv_wx.text.toString())
            dismiss()
        }

        tv_balance.setOnClickListener {
            callback?.onOk(3, tv_balance.text.toString())
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
