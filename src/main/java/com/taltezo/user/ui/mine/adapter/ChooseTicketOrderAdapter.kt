/*
 * Binds each selectable order to a row showing its add time, a label picked by type, the paid
 * amount and a check mark.
 */
package com.taltezo.user.ui.mine.adapter

import android.widget.CheckedTextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.EnableOrder

class ChooseTicketOrderAdapter(data: ArrayList<EnableOrder>) : HFRecyclerAdapter<EnableOrder>(data, R.layout.item_enable_order_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: EnableOrder) {
        holder.setText(R.id.tv_time, toTime(data.addTime, "yyyy-MM-dd HH:mm"))
        holder.setText(R.id.tv_right, if (data.type == 1) "专车订单" else "包车订单")
        holder.setText(R.id.tv_money, "¥%.2f".format(data.payMoney))
        // The mark only mirrors isChecked, so selecting a row means updating the item and
        // rebinding it.
        holder.bind<CheckedTextView>(R.id.cb).run {
            isChecked = data.isChecked
        }
    }

}
