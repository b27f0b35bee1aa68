/*
 * Binds messages in one of two layouts fixed at construction. System rows show addTime, title and
 * content; other rows show sendTime, a fixed heading and the title as the body. Every row reports
 * long presses through LongClick.
 */
package com.taltezo.user.ui.mine.adapter

import android.view.View
import cn.sinata.xldutils.adapter.HFRecyclerAdapter
import cn.sinata.xldutils.adapter.util.ViewHolder
import cn.sinata.xldutils.utils.toTime
import com.taltezo.user.R
import com.taltezo.user.network.entity.Msg

class MsgAdapter(data: ArrayList<Msg>, private val isSystem: Boolean,private val callback:LongClick) : HFRecyclerAdapter<Msg>(data, R.layout.item_system_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: Msg) {
        if (isSystem) {
            holder.setText(R.id.tv_time, toTime(data.addTime, "yyyy年MM月dd日 HH:mm"))
            holder.setText(R.id.tv_title, data.title)
            holder.setText(R.id.tv_content, data.content)
        } else {
            holder.setText(R.id.tv_time, toTime(data.sendTime, "yyyy年MM月dd日 HH:mm"))
            holder.setText(R.id.tv_title, "平台公告")
            holder.setText(R.id.tv_content, data.title)
        }
        // Set again on each bind, so a recycled row reports its current position; returning true
        // consumes the press.
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(view: View?): Boolean {
                callback.onDel(position)
                return true
            }

        })
    }

    interface LongClick{
        fun onDel(position: Int)
    }
}
