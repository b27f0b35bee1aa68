/*
 * Binds each withdrawal record to a row showing its time, colored status, amount, withdrawal
 * method and remark.
 */
package com.taltezo.user.ui.mine.adapter

import android.widget.TextView
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.WithdrawRecord
import org.jetbrains.anko.setTextColorResource

class WithdrawAdapter(data: ArrayList<WithdrawRecord>) : HFRecyclerAdapter<WithdrawRecord>(data, R.layout.item_withdraw) {
    override fun onBind(holder: ViewHolder, position: Int, data: WithdrawRecord) {
        holder.setText(R.id.tv_time, toTime(data.addTime, "yyyy-MM-dd HH:mm"))

        holder.setText(R.id.tv_right, data.stateStr)
        // stateColor is applied as a color resource id, so it must hold an R.color value, not an
        // ARGB int.
        holder.bind<TextView>(R.id.tv_right).setTextColorResource(data.stateColor)

        val moneyText = "提现金额：%.2f元".format(data.money)
        holder.setText(R.id.tv_money, moneyText)

        // Types 1 and 2 get their own labels; any other value, including 0, gets the third.
        val typeText = String.format("提现方式：%s提现", if (data.type == 1) "银行卡" else if (data.type == 2) "支付宝" else "微信")
        holder.setText(R.id.tv_type, typeText)

        val remarkText = String.format("备注：%s", data.remark)
        holder.setText(R.id.tv_remark, remarkText)


    }


}
