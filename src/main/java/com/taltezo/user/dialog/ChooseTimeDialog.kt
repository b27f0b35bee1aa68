/*
 * Lets the user pick a time from three linked lists (day, hour, ten-minute slot) and returns it as
 * epoch milliseconds to a Callback. Changing wv_1 rebuilds wv_2 and wv_3, and changing wv_2
 * rebuilds wv_3. This keeps times before startTime off the first day. On confirm, the selected
 * labels are joined with a year in front and parsed back into milliseconds.
 */
package com.taltezo.user.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils.utils.parserTime
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import kotlinx.android.synthetic.main.dialog_triple_wheel.*
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ChooseTimeDialog : DialogFragment() {

    /**
     * Defaults to 0 when absent, which leaves wv_1 empty.
     */
    private val days by lazy { arguments?.getInt("days") ?: 0 }

    private var callback: Callback? = null
    /**
     * Set once when the fragment is constructed, to now plus 40 minutes (1000*60*40 ms).
     */
    private var startTime = System.currentTimeMillis()+1000*60*40

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_triple_wheel, container, false)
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

        setDay()
        setHour()
        setMin()

        wv_1.setOnWheelViewListener { _, _ ->
            setHour()
            setMin()
        }

        wv_2.setOnWheelViewListener { _, _ ->
            setMin()
        }

        tv_action.setOnClickListener {
            var year = toTime(startTime, "yyyy").toInt()
            val month = toTime(startTime, "MM").toInt()
            var time: String
            val monthSeleted = wv_1.seletedItem  //获取选择月份
            // Day labels carry no year, so a label month below startTime's month means the year
            // rolled over. For example, with startTime in month 12, a pick of "01月05日" gives 1 <
            // 12, so the year is incremented.
            time = if (monthSeleted.substring(0,2).toInt() < month) {
                "${++year}-${wv_1.seletedItem} ${wv_2.seletedItem}${wv_3.seletedItem}"
            } else  //不跨年
                "${year}-${wv_1.seletedItem} ${wv_2.seletedItem}${wv_3.seletedItem}"

            // The pattern mirrors the joined string: year, dash, the wv_1 label, a space, then the
            // hour and minute labels back to back.
            callback?.onOk(parserTime(time, "yyyy-MM月dd日 HH点mm分"))
            dismiss()
        }
    }


    private fun setDay() {
        wv_1.setItems((0 until days).map {
            // Label index n is startTime plus n whole days, so index 0 is the start day.
            toTime(startTime + it * 24L * 60 * 60 * 1000, "MM月dd日")
        })
        wv_1.setSeletion(0)
    }

    private fun setHour() {
        val start = if (wv_1.seletedIndex == 0) {
            toTime(startTime, "HH").toInt()
        } else 0

        // On any later day, all 24 hours from 0 are offered.
        wv_2.setItems((start..23).map {
            if (it < 10) "0${it}点" else "${it}点"
        })
        wv_2.setSeletion(0)
    }

    private fun setMin() {
        val datas =  arrayListOf("00分", "10分", "20分", "30分", "40分", "50分")
        if (wv_1.seletedIndex == 0 &&wv_2.seletedIndex==0){
            val minutes = toTime(startTime, "mm分")
            // Replacing the second character with "0" rounds the minute down to its ten. For
            // example, "47分" becomes "40分" at index 4, so wv_3 shows only the 40 and 50 slots.
            val index = datas.indexOf(StringBuilder(minutes).replace(1,2,"0").toString())
            wv_3.setItems(datas.subList(index,datas.size))
        }else{
            wv_3.setItems(datas)
        }
        wv_3.setSeletion(0)
    }


    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    interface Callback {
        fun onOk(time: Long)
    }

}
