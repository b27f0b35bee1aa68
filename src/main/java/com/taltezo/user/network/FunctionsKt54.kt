/*
 * Forwards a BaseActivity request's success to a caller's lambda and dismisses the activity's
 * dialog after each outcome, with errors going through inherited handling first.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsKt54(private val success: (String?, Any?) -> Unit,
                    private val activity: BaseActivity,
                    private val showToast: Boolean, helper: RequestHelper?) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        // Returns the constructor's flag, fixed for every result.
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // Runs while the dialog is still up; dismissal follows.
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
