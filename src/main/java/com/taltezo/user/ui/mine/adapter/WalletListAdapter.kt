/*
 * Binds wallet records to rows of time, type text and a signed amount. The amount's format depends
 * on the list type passed in by the creating screen.
 */
package com.taltezo.user.ui.mine.adapter

import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.WalletRecord
import com.taltezo.user.ui.mine.WalletListActivity

/**
 * type is compared only with WalletListActivity.TYPE_MONEY_USED; every other value takes the
 * integer branch.
 */
class WalletListAdapter(data: ArrayList<WalletRecord>, private val type: Int) : HFRecyclerAdapter<WalletRecord>(data, R.layout.item_wallet_list) {
    override fun onBind(holder: ViewHolder, position: Int, data: WalletRecord) {
        holder.setText(R.id.tv_time, toTime(data.addTime, "yyyy-MM-dd HH:mm"))
        holder.setText(R.id.tv_right,data.getTypeStr())
        // TYPE_MONEY_USED shows two decimals. Other types show the integer part truncated by toInt,
        // so 3.7 becomes "+3". State 1 is prefixed "-" and anything else "+".
        if (type == WalletListActivity.TYPE_MONEY_USED) {
            // For example, state 1 with money 12.5 shows "-12.50".
            val s = String.format("%s%.2f", if (data.state == 1) "-" else "+", data.money)
            holder.setText(R.id.tv_money,s)
        } else {
            val s = String.format("%s%d", if (data.state == 1) "-" else "+", data.money.toInt())
            holder.setText(R.id.tv_money,s)
        }
    }


}
