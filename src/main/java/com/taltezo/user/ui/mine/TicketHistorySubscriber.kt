/*
 * Handles the invoice history response for TicketHistoryActivity. It replaces the activity's datas
 * list with the returned records, shows an empty-state text when none came back, and redraws the
 * list. Both success and error stop the pull-to-refresh spinner and dismiss the loading dialog.
 */
package com.taltezo.user.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.taltezo.user.network.entity.TicketRecord

class  TicketHistorySubscriber(
        private val activity: BaseActivity,private val showToast :Boolean,
        helper: RequestHelper, private val listActivity: TicketHistoryActivity, listActivity2: TicketHistoryActivity
) : ResultDataSubscriber<ArrayList<TicketRecord>>(helper) {

    override fun onSuccess(msg: String?, data: ArrayList<TicketRecord>?) {
        listActivity.lvRecord.isRefreshing = false
        // A null payload keeps the previous records on screen. An empty list clears them and sets
        // the empty-state text.
        data?.let {
            listActivity.datas.clear()
            listActivity.datas.addAll(data)
            if (listActivity.datas.isEmpty()){
                listActivity.lvRecord.setLoadMoreText("暂无数据")
            }
            listActivity.adapter.notifyDataSetChanged()
        }
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        // The base handler runs first, and isShowToast controls whether it shows a toast.
        super.onError(code, msg)
        listActivity.lvRecord.isRefreshing = false
        activity.dismissDialog()
    }

}
