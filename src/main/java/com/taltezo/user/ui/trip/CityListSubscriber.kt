package com.taltezo.user.ui.trip

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

import com.taltezo.user.network.entity.Positon

class CityListSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val owner: ChooseCityActivity
) : ResultDataSubscriber<Any>(helper) {
    override fun onSuccess(msg: String?, data: Any?) {
        data?.let {
            data as ArrayList<Positon>
            // An empty list leaves the adapter untouched but still dismisses the dialog.
            if (data.isEmpty()) return@let
            // Letters drive the outer loop, so results come out A–Z with server order kept within
            // each letter. For example, [Beijing(B), Taltezo(A), Baoding(B)] becomes Taltezo,
            // Beijing, Baoding.
            for (letter in owner.index){
                for (city in data){
                    if (city.initial==letter){
                        owner.sortData.add(city)
                    }
                }
            }
            owner.datas.addAll(owner.sortData)
            owner.adapter.notifyDataSetChanged()
        }
        activity.dismissDialog()
    }

    override fun isShowToast() = showToast

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
