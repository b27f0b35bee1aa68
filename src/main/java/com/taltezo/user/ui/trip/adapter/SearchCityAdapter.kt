/*
 * Binds only each city's name into item_city and leaves its tv_letter as the layout defines it.
 */
package com.taltezo.user.ui.trip.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.taltezo.user.R
import com.taltezo.user.network.entity.Positon

/**
 * Cities matching the typed text, without letter headings.
 */
class SearchCityAdapter(data: ArrayList<Positon>) : HFRecyclerAdapter<Positon>(data, R.layout.item_city) {
    override fun onBind(holder: ViewHolder, position: Int, data: Positon) {
        holder.setText(R.id.tv_name, data.name)
    }
}
