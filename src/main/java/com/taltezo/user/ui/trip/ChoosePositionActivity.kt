/*
 * Lets the user pick a pickup point or destination: an empty search box shows saved history with a
 * clear-history footer, and typing runs an AMap input-tips query limited to the city shown in
 * tv_city. Both modes write into the one mTips list the adapter was built with. Each query blocks
 * on the io scheduler and is handed to the subscriber after defaultScheduler; a newer keyword, an
 * emptied box or onDestroy disposes the previous subscriber, so a stale reply is not delivered.
 * Tapping a row returns lat, lon and name, saves the tip to history and finishes.
 */
package com.taltezo.user.ui.trip

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.ioScheduler
import cn.sinata.xldutils.sysErr
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.rxutils.ResultException
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.taltezo.user.TaltezoApp
import com.taltezo.user.R
import com.taltezo.user.db.HistoryDBManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.trip.adapter.PositonAdapter
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.activity_choose_position.*
import org.jetbrains.anko.startActivityForResult

class ChoosePositionActivity : TransparentStatusBarActivity() {

    /**
     * Defaults to true when the extra is absent, which selects the pickup title and hint.
     */
    private val isStart by lazy { intent.getBooleanExtra("isStart", true) }
    /**
     * Inflated once, then attached in history mode and removed in search mode; tapping it clears
     * the history.
     */
    private val footerView by lazy { layoutInflater.inflate(R.layout.footer_clear, lv_position, false) }


    /**
     * Written in place by history loading, search results and clearing; row indexes from the
     * adapter are read straight from this list.
     */
    private val mTips = arrayListOf<Tip>()
    private val adapter by lazy { PositonAdapter(mTips) }

    override fun initClick() {
        tv_city.setOnClickListener {
            // The request code is never checked in onActivityResult; any RESULT_OK return
            // refreshes the label.
            startActivityForResult<ChooseCityActivity>(1)
        }
        tv_back.setOnClickListener {
            finish()
        }
        // The result reuses this activity's own launching intent with extras added, and index i
        // reads mTips directly, so the adapter's rows must line up with the list.
        adapter.onItemClickListener = { view: View?, i: Int ->
            setResult(Activity.RESULT_OK, intent.putExtra("lat", mTips[i].point.latitude)
                    .putExtra("lon", mTips[i].point.longitude)
                    .putExtra("name", mTips[i].name))

            HistoryDBManager.saveHistory(this, mTips[i])
            finish()
        }

        // Clears the stored history and the in-memory list together; the footer is only attached
        // in history mode.
        footerView.setOnClickListener {
            HistoryDBManager.clearHistory(this)
            mTips.clear()
            adapter.notifyDataSetChanged()
        }
    }

    override fun initView() {
        tv_city.text = TaltezoApp.cityName
        lv_position.mode = SwipeRefreshRecyclerLayout.Mode.None
        lv_position.layoutManager = LinearLayoutManager(this)

        // isStart picks the pickup wording or the destination wording for both the title and the
        // hint.
        title = if (isStart) "设置上车点" else "设置目的地"
        et_search.hint = if (isStart) "您从哪里上车？" else "您要去哪儿"
        lv_position.adapter = adapter
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Emptying the box switches back to saved history and re-attaches the
                // clear-history footer that search results remove; a search still running is
                // dropped, so its reply cannot replace the history.
                if (s.isNullOrEmpty()) {
                    disposable?.dispose()
                    mTips.clear()
                    mTips.addAll(HistoryDBManager.getAddressList(this@ChoosePositionActivity))
                    adapter.isSearch(false)
                    tv_empty.gone()
                    adapter.footerView = footerView
                } else {
                    search(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Start in history mode: footer attached and saved addresses loaded before the first
        // keystroke.
        adapter.footerView = footerView
        mTips.addAll(HistoryDBManager.getAddressList(this))
        adapter.notifyDataSetChanged()

    }

    /**
     * Kept so the next keyword, an emptied box or onDestroy can dispose the search still running.
     */
    private var disposable: DisposableSubscriber<List<Tip>>? = null

    private fun search(keyword: String) {
        if (disposable != null) {
            if (!disposable!!.isDisposed) {
                disposable!!.dispose()
            }
        }

        // The city comes from the label text, and cityLimit true keeps results inside that city.
        val inputtipsQuery = InputtipsQuery(keyword, tv_city.text.toString())
        Log.e("------t-->", "查询关键词：" + keyword + ",城市：" + tv_city.text)
        inputtipsQuery.cityLimit = true
        val inputtips = Inputtips(this@ChoosePositionActivity, inputtipsQuery)

        disposable = object : DisposableSubscriber<List<Tip>>() {

            override fun onNext(t: List<Tip>?) {
                sysErr("------t-->$t")
                mTips.clear()
                t?.let {
                    // Keep only tips that carry a usable coordinate
                    mTips.addAll(t.filter { tip->
                        tip.point?.let {point->
                                point.latitude != 0.0 || point.longitude != 0.0
                        }?:false

                    })
                }

                // The empty view reflects the filtered list, so a reply whose tips all lack a
                // point or sit at (0, 0) still shows it; a tip at (0.0, 121.5) is kept.
                if (mTips.isEmpty()) {
                    tv_empty.visible()
                } else {
                    tv_empty.gone()
                }
                adapter.isSearch(true)
                // The clear-history footer is not offered under search results.
                adapter.removeFooter()
            }

            // mTips is left untouched, so the previous list stays on screen. ResultException text,
            // including the no-data message from the flatMap, is shown as is; any other error gets
            // a generic toast.
            override fun onError(t: Throwable?) {
                if (t is ResultException) {
                    this@ChoosePositionActivity.myToast(t.message.toString())
                } else {
                    this@ChoosePositionActivity.myToast("搜索出错啦！")
                }
            }

            override fun onComplete() {
            }
        }
        Flowable.just(inputtips)
                .ioScheduler()
                .flatMap(object : Function<Inputtips, Flowable<List<Tip>>> {
                    override fun apply(inputtips: Inputtips): Flowable<List<Tip>> {
                        sysErr("----------inputtips----------")
                        // Any exception from the blocking request becomes null, so a failed
                        // request and a null reply both end as the same no-data ResultException.
                        val list = try {
                            inputtips.requestInputtips()
                        } catch (t: Exception) {
                            null
                        }
                        sysErr("----list--->$list")
                        return if (list == null) {
                            Flowable.error(ResultException("没有搜索到相关数据"))
                        } else {
                            Flowable.just(list)
                        }
                    }

                })
                .defaultScheduler()
                .subscribe(disposable!!)



    }

    override fun setContentView(): Int = R.layout.activity_choose_position

    /**
     * Only RESULT_OK refreshes the label. The city is re-read from TaltezoApp.cityName, and the
     * returned Intent is not used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                tv_city.text = TaltezoApp.cityName
            }
        }
    }

    override fun onDestroy() {
        // Stops a pending search from updating views after the activity is gone.
        disposable?.dispose()
        super.onDestroy()
    }
}
