package com.taltezo.user.ui.trip.adapter

import android.widget.ImageView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.amap.api.services.help.Tip
import com.taltezo.user.R

/**
 * Address tips: saved history (grey mark, with the clear-history footer) or search results (blue
 * mark).
 */
class PositonAdapter(data: ArrayList<Tip>) : HFRecyclerAdapter<Tip>(data, R.layout.item_position) {
    private var search = false

    /**
     * The caller swaps the list contents before calling this, so the whole list is redrawn here.
     */
    fun isSearch(search: Boolean) {
        this.search = search
        notifyDataSetChanged()
    }

    override fun onBind(holder: ViewHolder, position: Int, data: Tip) {
        holder.bind<ImageView>(R.id.iv_icon).setImageResource(if (search) R.mipmap.ic_position else R.mipmap.ic_history)
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_address, data.address)
    }
}
