/*
 * Bottom-sheet chooser that passes one of two fixed strings to Callback.onOk and then closes;
 * button3 only closes. Its window setup matches the other bottom dialogs in this package.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.taltezo.user.R

import kotlinx.android.synthetic.main.dialog_sex.*

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class SexDialog : DialogFragment() {

    interface Callback {
        fun onOk(sex: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_sex, container, false)

    private var callback: Callback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog exists by onActivityCreated, so its window can be sized here to full width,
        // wrapped height, anchored to the bottom.
        dialog.window.apply {
            setLayout(matchParent, wrapContent)
            setGravity(Gravity.BOTTOM)
        }
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        button3.setOnClickListener {
            dismiss()
        }
        // Without a registered callback the choice is dropped and the dialog only closes.
        button1.setOnClickListener {
            callback?.onOk("男")
            dismiss()
        }
        button2.setOnClickListener {
            callback?.onOk("女")
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }
}
