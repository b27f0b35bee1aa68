/*
 * Shows a short centered message that closes itself after two seconds and then tells an optional
 * OnDissmiss listener. The text comes from the "msg" argument, with a built-in default. A
 * CountDownTimer started in onViewCreated drives the dismissal. onDestroyView cancels that timer
 * so it cannot fire after the view is gone.
 */
package com.taltezo.user.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.taltezo.user.R

import kotlinx.android.synthetic.main.dialog_success.*

import org.jetbrains.anko.wrapContent

class SuccessDialog : DialogFragment() {

    private val msg: String by lazy {
        arguments?.getString("msg") ?: "取消成功"
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_success, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FadeDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog.window.apply {
            setLayout(wrapContent, wrapContent)
            setGravity(Gravity.CENTER)
        }
        // Outside taps do not close it, leaving the timer to end the dialog.
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_msg.text = msg

        // closes the dialog by itself after two seconds, also when the screen was left meanwhile
        timer = object : CountDownTimer(2000, 1000) {
            // Runs once, 2000 ms after start. The 1000 ms tick interval does nothing because
            // onTick is empty.
            override fun onFinish() {
                dismissAllowingStateLoss()
            }

            override fun onTick(millisUntilFinished: Long) = Unit

        }.start()
    }

    private var timer: CountDownTimer? = null

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * Runs on every dismissal, whether it comes from the timer or elsewhere, so the listener hears
     * about each close.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        dissmissCallbak?.onDismiss()
    }

    private var dissmissCallbak: OnDissmiss? = null

    interface OnDissmiss {
        fun onDismiss()
    }

    fun setDissmissCallback(callback: OnDissmiss) {
        dissmissCallbak = callback
    }
}
