/*
 * Binds each ticket record to a row showing its time, state text, a title picked by type, its
 * content and a formatted amount.
 */
package com.taltezo.user.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.SpanBuilder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.TicketRecord

class TicketAdapter(data: ArrayList<TicketRecord>) : HFRecyclerAdapter<TicketRecord>(data, R.layout.item_ticket_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: TicketRecord) {
        holder.setText(R.id.tv_time, toTime(data.addTime, "yyyy.MM.dd HH:mm"))
        holder.setText(R.id.tv_right,data.stateStr)
        holder.setText(R.id.tv_title, if (data.type == 1) "电子发票" else "纸质发票")
        holder.setText(R.id.tv_type, data.content)

        val moneyText = "%.2f元".format(data.money)
        // The span from lastIndex to length covers only the final character: a money value of 25.5
        // gives "25.50元", and only index 5 is resized.
        holder.setText(R.id.tv_money, SpanBuilder(moneyText).size(moneyText.lastIndex, moneyText.length,12).build())
    }


}
