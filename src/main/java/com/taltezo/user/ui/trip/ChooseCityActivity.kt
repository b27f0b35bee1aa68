/*
 * Lets the user pick a city from a server-loaded list sorted by initial letter, jump to a letter
 * with the side bar, or filter cities by name. getData asks HttpManager for the list, and
 * CityListSubscriber fills sortData and then datas before refreshing the adapter. The search box
 * filters datas into searchData. Picking a city stores its name in TaltezoApp.cityName and closes
 * the screen.
 */
package com.taltezo.user.ui.trip

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import cn.sinata.xldutils.view.SwipeRefreshRecyclerLayout

import com.taltezo.user.TaltezoApp
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Positon
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.trip.adapter.SearchCityAdapter
import com.taltezo.user.ui.trip.adapter.SelectCityAdapter
import com.taltezo.user.views.WaveSideBar

import kotlinx.android.synthetic.main.activity_choose_city.*
import kotlinx.android.synthetic.main.header_city.view.*

class ChooseCityActivity : TransparentStatusBarActivity() {
    // The order of these letters sets the sort order in CityListSubscriber, which never adds a
    // city whose initial is not one of them.
    val index = arrayListOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    // Sorted cities shared by the list adapter, the side bar lookup and the search filter; they
    // stay empty until the request succeeds.
    val datas = ArrayList<Positon>()
    val sortData=ArrayList<Positon>()
    private val searchData = ArrayList<Positon>()

    internal val adapter by lazy { SelectCityAdapter(datas) }
    private val searchAdapter by lazy { SearchCityAdapter(searchData) }
    // Inflated against rv_city without attaching it, so the adapter can take it as its header.
    private val headerView by lazy {
        layoutInflater.inflate(R.layout.header_city, rv_city, false)
    }

    override fun initClick() {

        adapter.setOnCityClick(object : SelectCityAdapter.OnCityClick {
            override fun onCityClick(city: Positon) {
                chooseCity(city)
            }
        })
        searchAdapter.setOnItemClickListener { _, i ->
            chooseCity(searchData[i])
        }

        tv_cancel.setOnClickListener { finish() }


    }

    override fun initView() {
        gone(titleBar)

        rv_city.layoutManager = LinearLayoutManager(this)
        rv_city.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        rv_city.adapter = adapter
        side_bar.setOnSelectIndexItemListener(object : WaveSideBar.OnSelectIndexItemListener {
            override fun onSelectIndexItem(index: String) {
                for (i in 0 until datas.size) {
                    if (index == datas[i].initial) {
                        (rv_city.mRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(i + 1, 0)
                        break
                    }
                }
            }
        }
        )
        // The header shows the current city name.
        headerView.tv_name.text = TaltezoApp.cityName

        adapter.setHeaderView(headerView)
        getData()

        rv_search.setMode(SwipeRefreshRecyclerLayout.Mode.None)
        rv_search.layoutManager = LinearLayoutManager(this)
        rv_search.adapter = searchAdapter
        et_search_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the text hides both the results list and the empty label.
                if (s.isNullOrEmpty()) {
                    gone(rv_search)
                    gone(tv_empty)
                } else {
                    visible(rv_search)
                    //模糊查询城市
                    searchData.clear()
                    for (data in datas) {
                        // This is a case-sensitive substring match, so "ding" matches "Baoding".
                        // It filters datas, so it finds nothing before the list has loaded.
                        if (data.name.contains(s.toString())) {
                            searchData.add(data)
                        }
                    }
                    searchAdapter.notifyDataSetChanged()

                    // The empty label appears only when text was entered and nothing matched.
                    if (searchData.isEmpty()) {
                        visible(tv_empty)
                    } else {
                        gone(tv_empty)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    private fun getData() {
        // This activity is passed as the dialog owner, the request helper and the list owner. The
        // true flag turns on toasts.
        defaultScheduler(HttpManager.getCityList())
                .subscribe(CityListSubscriber(this, true, this, this))
    }


    private fun chooseCity(city: Positon) {
        // The result carries no intent data; the chosen city is handed back only through
        // TaltezoApp.cityName, set before finish().
        setResult(Activity.RESULT_OK)
        TaltezoApp.cityName = city.name
        finish()
    }


    override fun setContentView() = R.layout.activity_choose_city
}
