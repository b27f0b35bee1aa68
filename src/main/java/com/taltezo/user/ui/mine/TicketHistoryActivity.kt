/*
 * Shows the user's past invoice records in a pull-to-refresh list. initView sets up the list and
 * starts the first load, and each pull from the top repeats the same request. The response goes to
 * TicketHistorySubscriber, which refills the datas list used by the adapter and stops the refresh
 * spinner.
 */
package com.taltezo.user.ui.mine

import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.TicketRecord
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.adapter.TicketAdapter

/**
 * 历史开票记录
 */
class TicketHistoryActivity : TransparentStatusBarActivity() {

    val lvRecord: SwipeRefreshRecyclerLayout by lazy {
        findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout)
    }
    /**
     * TicketHistorySubscriber clears and refills this list in place, then notifies the adapter
     * built from it.
     */
    val datas = ArrayList<TicketRecord>()
    val adapter: TicketAdapter by lazy {
        TicketAdapter(datas)
    }

    override fun setContentView()= R.layout.base_recyclerview_layout

    override fun initView() {
        title = "历史开票"
        lvRecord.mode = SwipeRefreshRecyclerLayout.Mode.Top
        lvRecord.layoutManager = LinearLayoutManager(this)
        lvRecord.setOnRefreshListener(object :SwipeRefreshRecyclerLayout.OnRefreshListener{
            override fun onRefresh() {
                getData()
            }

            override fun onLoadMore() {

            }
        })
        lvRecord.adapter = adapter
        getData()
    }

    private fun getData() {
        // Each call fetches the whole history for the current user, so a refresh replaces the
        // shown records rather than adding to them.
        HttpManager.historyInvoice(getUserId())
                .defaultScheduler()
                .subscribe(TicketHistorySubscriber(this, true, this, this, this))
    }

    override fun initClick() {
    }

}
