/*
 * Shows a bottom-anchored dialog with one pick list and reports the pick to a registered Callback.
 * The integer "type" argument picks both the list and the title. The layout is inflated in
 * onCreateView, the window is sized in onActivityCreated, and the list is filled in onViewCreated.
 * If setCallback has not been called, tapping the action button drops the choice but still closes
 * the dialog.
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

class ChooseStringDialog : DialogFragment() {

    /**
     * If the arguments or the key are missing, the value is 1, so an unconfigured dialog shows the
     * jobs list.
     */
    private val type by lazy {
        arguments?.getInt("type", 1) ?: 1
    }

    /**
     * Read only when type is neither 1 nor 2. Arguments must be set then, or the !! throws.
     */
    private val datas by lazy{
        arguments!!.getStringArrayList("datas")
    }

    private val jobs = arrayListOf("农、林、牧、渔业", "采矿业", "制造业",
        "电力、热力、燃气及水生产和供应业", "建筑业", "交通运输、仓储和邮政业", "信息传输、软件和信息技术服务业",
        "批发和零售业", "住宿和餐饮业", "金融业", "房地产业", "租赁和商务服务业", "科学研究和技术服务业",
        "水利、环境和公共设施管理业", "居民服务、修理和其他服务业", "教育", "卫生和社会工作",
        "文化、体育和娱乐业", "公共管理、社会保障和社会组织", "国际组织")

    private val degree = arrayListOf("高中以下", "专科", "本科", "硕士研究生", "博士研究生")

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
        dialog!!.window!!.setLayout(matchParent, wrapContent)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
        dialog!!.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val items = when(type){
            1->jobs
            2->degree
            else->datas
        }
        wv_1.setItems(items)
        wv_1.setSeletion(0)
        // Types 3 to 5 have titles but no list of their own, so they rely on datas. Type 6 and
        // above get an empty title.
        tv_title.text = when (type) {
            1 -> "选择行业"
            2 -> "选择学历"
            3 -> "选择省"
            4 -> "选择城市"
            5 -> "选择地区"
            else -> ""
        }

        tv_action.setOnClickListener {
            callback?.onOk(
                wv_1.seletedIndex,
                wv_1.seletedItem
            )
            dismiss()
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(index: Int, item: String)
    }
}
