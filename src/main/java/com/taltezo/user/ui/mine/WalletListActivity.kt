/*
 * Shows a paged, pull-to-refresh list of wallet records fetched with HttpManager.consumeRecord,
 * for the record type passed in the launching intent's "type" extra. initView wires the swipe
 * layout so that refresh resets page to 1, load-more increments it, and both call getData. getData
 * merges each reply into the shared datas list the adapter was built on, clearing it first for a
 * page-1 reply, then notifies the adapter. A failed request steps page back so the next load-more
 * asks for the same page again.
 */
package com.taltezo.user.ui.mine

import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.WalletRecord
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.adapter.WalletListAdapter

class WalletListActivity : TransparentStatusBarActivity() {

    companion object {
        const val TYPE_MONEY_USED = 1//消费记录
        const val TYPE_GOLD = 2//金币
    }

    private val lvRecord: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout) }
    /**
     * The adapter is built on this exact list. getData changes it in place and then calls
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private val datas = ArrayList<WalletRecord>()
    private val adapter by lazy {
        WalletListAdapter(datas,type)
    }

    private var page = 1

    /**
     * Any value other than TYPE_MONEY_USED gets the gold title in initView. The raw value still
     * goes unchanged to both the adapter and the request.
     */
    private val type by lazy { intent.getIntExtra("type",TYPE_MONEY_USED) }

    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    override fun initView() {

        setTitle(if (type == TYPE_MONEY_USED) "消费记录" else "金币记录")

        lvRecord.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvRecord.setLayoutManager(LinearLayoutManager(this))
        lvRecord.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lvRecord.setAdapter(adapter)

        getData()
    }

    override fun initClick() {

    }

    private fun getData() {
        // A reply is read against the page it was asked for, which a refresh may have changed.
        val requestedPage = page
        HttpManager.consumeRecord(getUserId(),type, page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<WalletRecord>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<WalletRecord>?) {
                        lvRecord.setRefreshing(false)
                        if (data != null) {
                            // Only a page-1 reply replaces the list; replies for later pages are
                            // appended after the existing rows.
                            if (requestedPage == 1) {
                                datas.clear()
                            }
                            datas.addAll(data)
                            // The list can only be empty here when page 1 came back with no rows,
                            // so the footer shows the no-data text.
                            if (datas.isEmpty()) {
                                lvRecord.setLoadMoreText("暂无数据")
                            }
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }
                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(errorCode: Int, msg: String) {
                        super.onError(errorCode, msg)
                        lvRecord.setRefreshing(false)
                        // This undoes the increment from onLoadMore so a retry loads the same page
                        // again. Page never drops below 1.
                        if (page > 1) page--
                        dismissDialog()
                    }

                })
    }
}
