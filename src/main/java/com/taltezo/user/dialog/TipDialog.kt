/*
 * Centered confirm dialog with a message and ok/cancel buttons whose texts come from arguments,
 * each with a default. The "isAlert" flag turns it into a one-button alert: cancel is hidden and
 * outside taps no longer close it. Button taps go to OnClickCallback before the dialog closes.
 * Every dismissal, including those, also reaches the separate OnDissmiss listener.
 */
package com.taltezo.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.sinata.xldutils.gone
import cn.sinata.xldutils.utils.screenWidth

import com.taltezo.user.R

import kotlinx.android.synthetic.main.dialog_tip.*

import org.jetbrains.anko.wrapContent

class TipDialog : DialogFragment() {

    interface OnClickCallback {
        fun onOk()
        fun onCancel()
    }

    interface OnDissmiss {
        fun onDismiss()
    }

    private val isAlert: Boolean by lazy {
        // A missing bundle and a missing key both give false, so the two-button,
        // outside-cancelable form is the default.
        arguments?.getBoolean("isAlert", false) ?: false
    }

    private val msg: String by lazy {
        arguments?.getString("msg") ?: "是否确定取消订单？"
    }

    private val ok: String by lazy {
        arguments?.getString("ok") ?: "确定"
    }

    private val cancel: String by lazy {
        arguments?.getString("cancel") ?: "否"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_tip, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.apply {
            // The width is 85% of screenWidth(), truncated: a 1080-pixel screen gives 918.
            setLayout((screenWidth() * 0.85).toInt(), wrapContent)
            setGravity(Gravity.CENTER)
        }
        dialog.setCanceledOnTouchOutside(!isAlert)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isAlert) {
            tv_cancel.gone()
        }

        tv_msg.text = msg
        tv_ok.text = ok
        tv_cancel.text = cancel

        tv_cancel.setOnClickListener {
            callback?.onCancel()
            dismiss()
        }

        // onOk runs before dismiss(), so a caller using both listeners sees onOk first and
        // onDismiss afterwards.
        tv_ok.setOnClickListener {
            callback?.onOk()
            dismiss()
        }
    }

    /**
     * Also runs after the back key or, unless isAlert, an outside tap; in those cases no click
     * callback runs.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dissmissCallbak?.onDismiss()
    }

    private var callback: OnClickCallback? = null


    fun setCallback(callback: OnClickCallback) {
        this.callback = callback
    }

    private var dissmissCallbak: OnDissmiss? = null


    fun setDissmissCallback(callback: OnDissmiss) {
        dissmissCallbak = callback
    }
}
