/*
 * Binds each Order to a row showing its add time, status text, start and end names, and ride time.
 */
package com.taltezo.user.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.Order
import org.jetbrains.anko.setTextColorResource

class OrderListAdapter(data: ArrayList<Order>) : HFRecyclerAdapter<Order>(data, R.layout.item_order_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: Order) {
        holder.setText(R.id.tv_add_time, toTime(data.addTime, "yyyy-MM-dd HH:mm"))
        holder.setText(R.id.tv_status, data.statusStr)
        val tvState = holder.bind<TextView>(R.id.tv_status)
        // States 10 and 11 get textColor99; any other state, such as 9 or 12, gets colorPrimary.
        val color = if (10 > data.state || 11 < data.state) R.color.colorPrimary else R.color.textColor99
        tvState.setTextColorResource(color)
        holder.setText(R.id.tv_start, data.startName)
        holder.setText(R.id.tv_end, data.endName)
        // The ride time leaves out the year, unlike the add time above.
        holder.setText(R.id.tv_time, toTime(data.rideTime, "MM月dd日 HH:mm"))

    }


}
