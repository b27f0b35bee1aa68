/*
 * Shows a bottom-anchored dialog with a fixed two-entry list of billing methods. When the action
 * button is tapped, it passes the chosen label, not its index, to the Callback and then closes.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.taltezo.user.R
import kotlinx.android.synthetic.main.dialog_single_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseWayDialog : DialogFragment() {

    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_wheel, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs here rather than in onCreate because the dialog is not yet created during
        // onCreate. The window spans the full width, sits at the bottom and closes on an outside
        // tap.
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_title.text = "选择计费方式"
        wv_1.setItems(arrayListOf("按时间计费", "按里程计费"))
        wv_1.setSeletion(0)

        tv_action.setOnClickListener {
            callback?.onOk(wv_1.seletedItem)
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(item: String)
    }
}
