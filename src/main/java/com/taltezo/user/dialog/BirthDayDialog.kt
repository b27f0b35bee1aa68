/*
 * Shows a bottom-anchored three-wheel date picker for a birthday and reports the picked day as
 * epoch milliseconds through a Callback. setYear, setMonth and setDay fill the year, month and day
 * wheels in that order, because each later list reads the selections of the earlier wheels. The
 * year and month wheel listeners rerun the later steps. The year and month label lists are kept as
 * fields so that setMonth and setDay can compare selections against their last index and cap
 * choices at today.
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
import java.util.Calendar
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BirthDayDialog: DialogFragment() {

    /**
     * Year labels from 1900 up to the current year in ascending order, so the last index always
     * stands for the current year.
     */
    private val year = arrayListOf<String>()
    /**
     * Month labels for the selected year, cleared and refilled by setMonth; setDay compares
     * against its last index to detect the latest allowed month.
     */
    private val month = arrayListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_triple_wheel,container,false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME,R.style.Dialog)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Window size and gravity are set here, once the dialog exists, so the sheet spans the
        // full width and sits at the bottom.
        dialog.window.setLayout(matchParent, wrapContent)
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_title).text = "选择生日"
        setYear()
        setMonth()
        setDay()
        // A year change rebuilds the months before the days, because the day list depends on the
        // month wheel's new selection.
        requireView().findViewById<WheelView>(R.id.wv_1).setOnWheelViewListener { _, _ ->
            setMonth()
            setDay()
        }
        requireView().findViewById<WheelView>(R.id.wv_2).setOnWheelViewListener { _, _ ->
            setDay()
        }
        requireView().findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Starts from the current time, so the hour, minute and second in the result are those
            // of the tap, not midnight.
            val instance = Calendar.getInstance()
            instance.set(Calendar.YEAR,requireView().findViewById<WheelView>(R.id.wv_1).seletedItem.toInt())
            // The wheel index is zero-based like Calendar.MONTH: index 0 holds the label 1 and
            // maps to January.
            instance.set(Calendar.MONTH,requireView().findViewById<WheelView>(R.id.wv_2).seletedIndex)
            instance.set(Calendar.DAY_OF_MONTH,requireView().findViewById<WheelView>(R.id.wv_3).seletedItem.toInt())
            callback?.onOk(instance.timeInMillis)
            dismiss()
        }
    }

    private fun setYear(){
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        year.addAll((1900..currentYear).map { "$it" })
        requireView().findViewById<WheelView>(R.id.wv_1).setItems(year)
        // Preselects the year 17 before the current one. With entries 1900..Y the list has Y-1899
        // items, so index size-18 holds Y-17.
        requireView().findViewById<WheelView>(R.id.wv_1).setSeletion(year.size-18)
    }

    private fun setMonth(){
        val currentMonth = Calendar.getInstance()[Calendar.MONTH] + 1
        month.clear()
        val yearWheel = requireView().findViewById<WheelView>(R.id.wv_1)
        // Months are capped only when the current year is selected: in the sixth month the list is
        // 1..6, and any other year gets 1..12.
        val months = if (yearWheel.seletedIndex == year.lastIndex)(1..currentMonth).map { "$it" } else (1..12).map { "$it" }
        month.addAll(months)
        val monthWheel = requireView().findViewById<WheelView>(R.id.wv_2)
        monthWheel.setItems(month)
        // Every rebuild resets the selection to the first month, so the previous month choice is
        // not kept.
        requireView().findViewById<WheelView>(R.id.wv_2).setSeletion(0)
    }

    private fun setDay(){
        val currentDay = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        val calendar = Calendar.getInstance()
        // start from the first day so a late current day does not roll the selected month over
        calendar.set(Calendar.DAY_OF_MONTH,1)
        calendar.set(Calendar.YEAR,requireView().findViewById<WheelView>(R.id.wv_1).seletedItem.toInt())
        calendar.set(Calendar.MONTH,requireView().findViewById<WheelView>(R.id.wv_2).seletedIndex)
        val actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val dayWheel = requireView().findViewById<WheelView>(R.id.wv_3)
        val yearWheel = requireView().findViewById<WheelView>(R.id.wv_1)
        val monthWheel = requireView().findViewById<WheelView>(R.id.wv_2)
        // Days stop at today only for the current year together with its last listed month.
        // Otherwise the month's real length applies, such as 29 for February in a leap year.
        val days = if (yearWheel.seletedIndex == year.lastIndex && monthWheel.seletedIndex == month.lastIndex)(1..currentDay).map { "$it" } else (1..actualMaximum).map { "$it" }
        dayWheel.setItems(days)
        requireView().findViewById<WheelView>(R.id.wv_3).setSeletion(0)
    }
    private var callback:Callback?=null
    fun setCallback(callback: Callback){
        this.callback = callback

    }

    interface Callback {
        fun onOk(time:Long)
    }
}
