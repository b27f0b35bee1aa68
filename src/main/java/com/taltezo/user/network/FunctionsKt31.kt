package com.taltezo.user.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsKt31(val fragment: BaseFragment, val success: (String?, Any?) -> Unit, val showToast: Boolean, helper: RequestHelper) : ResultDataSubscriber<Any>(helper) {

    override fun onSuccess(msg: String?, data: Any?) {
        fragment.dismissDialog()
        success(msg, data)

    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * Dismissing before super.onError keeps the dialog closed even if the base handler throws.
     */
    override fun onError(code: Int, msg: String) {
        fragment.dismissDialog()
        super.onError(code, msg)
    }
}
