/*
 * Shows the user's orders in a list with pull-to-refresh and load-more, split into two tabs, and
 * fetches them one page at a time from HttpManager. Tab clicks, the refresh listener and onResume
 * each set page, and tab clicks also set type, before calling getData. getData fills the orders
 * list that the adapter draws from. A page-1 reply replaces the list and any later page is
 * appended to it.
 */
package com.taltezo.user.ui.mine

import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Order
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.adapter.OrderListAdapter
import com.taltezo.user.ui.trip.OrderDetailActivity
import com.taltezo.user.ui.trip.TripActivity
import kotlinx.android.synthetic.main.activity_my_trip.*
import org.jetbrains.anko.startActivity

class MyTripActivity : TransparentStatusBarActivity() {
    /**
     * The adapter renders this same list, so it is changed in place and each change is followed by
     * notifyDataSetChanged.
     */
    val orders = arrayListOf<Order>()
    val adapter by lazy { OrderListAdapter(orders) }
    var page = 1

    override fun setContentView(): Int = R.layout.activity_my_trip

    override fun initClick() {
        tv_all.setOnClickListener {
            tv_all.isChecked = true
            tv_unpay.isChecked = false
            tv_all.typeface = Typeface.DEFAULT_BOLD
            tv_unpay.typeface = Typeface.DEFAULT
            type = 1
            // Resetting page to 1 makes the reply replace the list instead of appending to the
            // other tab's orders.
            page = 1
            lv_order.setRefreshing(true)
            getData()
        }

        tv_unpay.setOnClickListener {
            tv_all.isChecked = false
            tv_unpay.isChecked = true
            tv_unpay.typeface = Typeface.DEFAULT_BOLD
            tv_all.typeface = Typeface.DEFAULT
            type = 2
            page = 1
            lv_order.setRefreshing(true)
            getData()
        }

        // Orders in state 1 or 3..7 open the trip screen, all others the order details
        adapter.setOnItemClickListener { view, position ->
            if (orders[position].state in 3..7||orders[position].state==1)
                startActivity<TripActivity>("id" to orders[position].orderId)
            else
                startActivity<OrderDetailActivity>("id" to orders[position].orderId)
        }
    }

    override fun initView() {
        setTitle("我的行程")
        lv_order.layoutManager = LinearLayoutManager(this)
        // Both enables the onRefresh and onLoadMore callbacks registered below.
        lv_order.mode = SwipeRefreshRecyclerLayout.Mode.Both
        lv_order.setAdapter(adapter)
        lv_order.setOnRefreshListener(object : SwipeRefreshRecyclerLayout.OnRefreshListener {
            override fun onRefresh() {
                page = 1
                getData()
            }

            override fun onLoadMore() {
                // Load-more requests the next page, and because that page is not 1, its reply is
                // appended. For example, page 2's orders go after page 1's.
                page++
                getData()
            }
        })
    }

    /**
     * This is the tab value sent to getMyOrderList: 1 after tv_all is clicked and 2 after tv_unpay
     * is clicked.
     */
    private var type = 1

    override fun onResume() {
        super.onResume()
        // Each resume reloads from page 1, so pages loaded earlier are discarded and replaced by a
        // fresh first page.
        lv_order.setRefreshing(true)
        page = 1
        getData()
    }

    private fun getData() {
        // The reply is read against the page and tab it was asked for, which a later refresh or
        // tab switch may have changed.
        val requestedPage = page
        val requestedType = type
        HttpManager.getMyOrderList(getUserId(), type, page).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Order>>(this) {
                    override fun onSuccess(msg: String?, data: ArrayList<Order>?) {
                        lv_order.setRefreshing(false)
                        // A null result, or one for the other tab, leaves the list as it was; the
                        // refresh spinner is still stopped above.
                        if (data != null && requestedType == type) {
                            // For example, with pages 1 to 3 shown, pulling to refresh sends page
                            // 1, and its reply clears all three before refilling.
                            if (requestedPage == 1) orders.clear()
                            orders.addAll(data)
                            adapter.notifyDataSetChanged()
                        }
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true
                    // super.onError runs first, then the spinner and dialog are cleared. The
                    // orders list is left unchanged on failure.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        lv_order.setRefreshing(false)
                        dismissDialog()
                    }

                })
    }
}
