/*
 * Sends a BaseActivity request's success message and data to a caller's lambda, then dismisses the
 * activity's dialog; errors get inherited handling before the same dismissal.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsKt56(private val success: (String?, Any?) -> Unit,
                    private val activity: BaseActivity,
                    private val showToast: Boolean, helper: RequestHelper?) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        // Set once at construction; every result uses this value.
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // Runs before dismissal, so an exception here prevents the dialog from closing.
        success.invoke(msg, data)
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        // Inherited error handling runs before dismissal.
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
