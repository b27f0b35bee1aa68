/*
 * Bridges a request result to a BaseActivity caller, forwarding success to the supplied lambda and
 * dismissing the activity's dialog after either success or error.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsKt41(private val success: (String?, Any?) -> Unit,
                    private val activity: BaseActivity,
                    private val showToast: Boolean, helper: RequestHelper?) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // The inherited error handling runs first and the dialog closes afterwards, so nothing
        // reaches the success lambda on error.
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
