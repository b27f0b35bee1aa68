/*
 * Binds the sorted city list, deciding for each row from its neighbour whether the letter heading
 * shows. A tap on a row's name is passed to the registered OnCityClick.
 */
package com.taltezo.user.ui.trip.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.taltezo.user.R
import com.taltezo.user.network.entity.Positon

/**
 * Cities sorted by initial; the first city of each letter carries that letter as its heading.
 */
class SelectCityAdapter(private val cities: ArrayList<Positon>) : HFRecyclerAdapter<Positon>(cities, R.layout.item_city) {

    interface OnCityClick {
        fun onCityClick(city: Positon)
    }

    private var onCityClick: OnCityClick? = null

    fun setOnCityClick(onCityClick: OnCityClick) {
        this.onCityClick = onCityClick
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Positon) {
        val letter = holder.bind<View>(R.id.tv_letter)
        // The check compares with the previous city, so cities must be grouped by initial: for A,
        // A, B, rows 0 and 2 show a heading. The else branch hides the heading again on recycled
        // rows.
        if (position == 0 || cities[position - 1].initial != data.initial) {
            holder.setText(R.id.tv_letter, data.initial)
            letter.visibility = View.VISIBLE
        } else {
            letter.visibility = View.GONE
        }
        holder.setText(R.id.tv_name, data.name)
        // Only the name reacts to taps, and a tap does nothing until setOnCityClick has been
        // called.
        holder.bind<View>(R.id.tv_name).setOnClickListener { onCityClick?.onCityClick(data) }
    }
}
