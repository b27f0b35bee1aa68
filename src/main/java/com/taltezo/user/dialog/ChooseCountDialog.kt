/*
 * Shows a bottom single-wheel picker of counts from one to seven. Tapping the action text passes
 * the chosen count to a Callback and then dismisses the dialog.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils.view.WheelView
import com.taltezo.user.R
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseCountDialog: DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_single_wheel,container,false)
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
        // The labels are the numbers 1 to 7 with a fixed suffix, so wheel index i stands for count
        // i+1.
        requireView().findViewById<WheelView>(R.id.wv_1).setItems((1..7).map { "${it}人"})
        requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(0)
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Converts the index back to a count: index 0 yields 1 and index 6 yields 7.
            callback?.onOk(requireView().findViewById<WheelView>(R.id.wv_1).seletedIndex+1)
            dismiss()
        }
    }
    /**
     * Set by the host before showing. If it stays null, a tap still dismisses the dialog but
     * reports nothing.
     */
    private var callback:Callback?=null
    fun setCallback(callback: Callback){
        this.callback = callback

    }

    interface Callback {
        fun onOk(count:Int)
    }
}
