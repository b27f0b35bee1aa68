/*
 * Shows a pageable, pull-to-refresh list of Msg items, loaded as either messages or notices
 * depending on the boolean given to newInstance. onFirstVisibleToUser wires up the list view, its
 * refresh and load-more listener and the adapter, then loads the first page. getData and delMsg
 * each pick one of two HttpManager endpoints by isSystem, and they share the datas list and the
 * page counter with the adapter. A long-press delete in the adapter asks for confirmation in a
 * TipDialog, then calls delMsg, which reloads from page 1 when it succeeds.
 */
package com.taltezo.user.ui.mine

import android.support.v7.widget.LinearLayoutManager
import android.view.View

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.taltezo.user.R
import com.taltezo.user.dialog.TipDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Msg
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.mine.adapter.MsgAdapter

import com.google.gson.JsonObject

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.support.v4.find
import org.jetbrains.anko.support.v4.startActivity

class SystemFragment : BaseFragment() {


    companion object {

        /**
         * The flag is stored in the arguments bundle so isSystem can read it later; a fragment
         * built without this factory has null arguments, and the !! in isSystem would then throw
         * on first use.
         */
        fun newInstance(isSystem: Boolean): SystemFragment =
                SystemFragment().apply {
                    arguments = bundleOf("isSystem" to isSystem)
                }

    }

    private val isSystem by lazy { arguments!!.getBoolean("isSystem") }

    override fun contentViewId(): Int = R.layout.base_recyclerview_layout

    /**
     * This is the one list the adapter renders; getData changes it in place and then notifies the
     * adapter, so it must not be reassigned.
     */
    private val datas = arrayListOf<Msg>()
    /**
     * Lazy because find needs the fragment's inflated view, which exists only after the layout
     * from contentViewId is created.
     */
    private val lvRecord by lazy { find<SwipeRefreshRecyclerLayout>(R.id.swipeRefreshLayout) }
    private val adapter by lazy {
        MsgAdapter(datas, isSystem, object : MsgAdapter.LongClick {
            override fun onDel(position: Int) {
                TipDialog().apply {
                    arguments = bundleOf("msg" to "是否确认删除该消息？", "ok" to "确认", "cancel" to "取消")
                    setCallback(object : TipDialog.OnClickCallback {
                        override fun onOk() {
                            // Messages are deleted by messageId and notices by noticeId; position
                            // comes from the adapter, so it indexes this same datas list.
                            delMsg(if (isSystem) datas[position].messageId else datas[position].noticeId)
                        }

                        override fun onCancel() {
                        }
                    })
                }.show(fragmentManager, "del")
            }
        })
    }
    private var page = 1

    override fun onFirstVisibleToUser() {
        find<View>(R.id.root_layout).backgroundColorResource = R.color.page_bg
        // Both turns on pull-to-refresh and load-more, which call onRefresh and onLoadMore below.
        lvRecord.setMode(SwipeRefreshRecyclerLayout.Mode.Both)
        lvRecord.setLayoutManager(LinearLayoutManager(activity))
        lvRecord.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {

            override fun onRefresh() {
                // With page back at 1, onSuccess clears datas before adding, so a refresh replaces
                // the list instead of appending to it.
                page = 1
                getData()
            }

            // The page number goes up before the request, so getData always fetches the new page;
            // a failed load takes it back, so the next one asks for the same page again.
            override fun onLoadMore() {
                page++
                getData()
            }
        })
        lvRecord.setAdapter(adapter)
        getData()
        // Only notices open a detail page, and the notice content is passed to H5Activity as its
        // url.
        if (!isSystem) adapter.setOnItemClickListener { view, i ->
            startActivity<H5Activity>("title" to "公告详情", "url" to datas[i].content, "type" to 1)
        }
    }

    private fun getData() {
        if (isSystem) {
            HttpManager.getMessageList(1, getUserId(), page)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<ArrayList<Msg>>(this) {

                        override fun isShowToast(): Boolean = true

                        override fun onSuccess(msg: String?, data: ArrayList<Msg>?) {
                            dismissDialog()
                            if (data != null) {
                                lvRecord.setRefreshing(false)
                                // Page 1 replaces the list; page 3, for example, is appended after
                                // the items from pages 1 and 2. A null data leaves the list as it
                                // is.
                                if (page == 1) datas.clear()
                                datas.addAll(data)
                                // The empty text checks the combined list, so it appears only when
                                // nothing at all is shown, such as a refresh that returns no
                                // items.
                                if (datas.isEmpty()) lvRecord.setLoadMoreText("暂无数据")
                                adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            super.onError(code, msg)
                            lvRecord.setRefreshing(false)
                            // This undoes the increment from onLoadMore; on page 1 nothing
                            // changes, so page never drops below 1.
                            if (page > 1) page--
                        }
                    })
        } else {
            // Notices go through the same handling as messages; only the endpoint differs.
            HttpManager.getNoticeList(1, getUserId(), page)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<ArrayList<Msg>>(this) {

                        override fun isShowToast(): Boolean = true

                        override fun onSuccess(msg: String?, data: ArrayList<Msg>?) {
                            dismissDialog()
                            if (data != null) {
                                lvRecord.setRefreshing(false)
                                if (page == 1) datas.clear()
                                datas.addAll(data)
                                if (datas.isEmpty()) lvRecord.setLoadMoreText("暂无数据")
                                adapter.notifyDataSetChanged()
                            }
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            super.onError(code, msg)
                            lvRecord.setRefreshing(false)
                            if (page > 1) page--
                        }
                    })
        }
    }

    private fun delMsg(id: Int) {
        if (isSystem) {
            HttpManager.deleteMessage(id)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {

                        override fun isShowToast(): Boolean = true

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            dismissDialog()
                            // The list is rebuilt from page 1 instead of removing the item
                            // locally, so rows from later pages drop out until they are loaded
                            // again.
                            page = 1
                            getData()
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            super.onError(code, msg)
                        }
                    })
        } else {
            // Unlike deleteMessage, this call also passes the same leading 1 and user id that
            // getNoticeList uses.
            HttpManager.deleteNotice(id, 1, getUserId())
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {

                        override fun isShowToast(): Boolean = true

                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            dismissDialog()
                            page = 1
                            getData()
                        }

                        override fun onError(code: Int, msg: String) {
                            dismissDialog()
                            super.onError(code, msg)
                        }
                    })
        }
    }
}
