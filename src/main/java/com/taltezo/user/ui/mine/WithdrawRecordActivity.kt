/*
 * Shows the user's withdrawal records as a paged list with pull-to-refresh and load-more. initView
 * hooks both gestures to set page and call getData. getData fetches that page from
 * HttpManager.withdrawlList and, on success, clears or extends datas, the list WithdrawAdapter was
 * built on, then notifies the adapter. The response handlers read page again, to choose between
 * replacing and appending and to step back on error.
 */
package com.taltezo.user.ui.mine

import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.WithdrawRecord
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.adapter.WithdrawAdapter

class WithdrawRecordActivity : TransparentStatusBarActivity() {

    /**
     * Lazy, so findViewById runs on first use in initView, once the activity's layout is in place,
     * not at construction.
     */
    private val lvRecord: SwipeRefreshRecyclerLayout by lazy { findViewById<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout) }
    /**
     * Shared with the adapter: getData edits this list in place and then notifies, so it must not
     * be swapped for a new list.
     */
    private val datas = ArrayList<WithdrawRecord>()
    private val adapter by lazy { WithdrawAdapter(datas) }
    override fun setContentView(): Int {
        return R.layout.base_recyclerview_layout
    }

    /**
     * Page 1 means a fresh list. Refresh resets this to 1, and load-more advances it before the
     * request is sent; a failed load takes it back.
     */
    private var page = 1
    override fun initView() {
        setTitle("提现记录")
        lvRecord.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lvRecord.layoutManager = LinearLayoutManager(this)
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
        lvRecord.adapter = adapter
        getData()
    }

    private fun getData() {
        HttpManager.withdrawlList(getUserId(), page)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<WithdrawRecord>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<WithdrawRecord>?) {
                        lvRecord.isRefreshing = false
                        if (data != null) {
                            // Page 1 replaces rather than appends: after three pages of 10, a
                            // refresh drops all 30 items and keeps only the new first page.
                            if (page == 1) {
                                datas.clear()
                            }
                            datas.addAll(data)
                            // Checked after adding, so the empty text appears only when nothing is
                            // loaded at all.
                            if (datas.isEmpty())
                                lvRecord.setLoadMoreText("暂无数据")
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean {
                        return true
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lvRecord.isRefreshing = false
                        // A failed load-more from page 2 to 3 returns to 2, so the next attempt
                        // asks for 3 again; a failed refresh stays on 1.
                        if (page > 1) page--
                        dismissDialog()
                    }
                })
    }

    override fun initClick() {

    }

}
