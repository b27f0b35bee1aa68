package com.taltezo.user.ui.trip.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.taltezo.user.R
import com.taltezo.user.network.entity.CarType

/**
 * Car types with their fares. checked is the index of the chosen car, -1 while none is chosen;
 * the caller sets it and notifies.
 */
class TypeAdapter(data: ArrayList<CarType>) : HFRecyclerAdapter<CarType>(data, R.layout.item_car_type) {
    var checked = -1

    override fun onBind(holder: ViewHolder, position: Int, data: CarType) {
        holder.bind<SimpleDraweeView>(R.id.iv_car).setImageURI(data.brandImg)
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_seat, "${data.seatNum}座")
        // The fare is empty until the car has been priced.
        holder.setText(R.id.tv_money, data.orderMoney?.let { "约%.2f元".format(it) } ?: "")
        holder.itemView.isSelected = position == checked
    }
}
