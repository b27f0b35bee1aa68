/*
 * Calls success with the message and nullable data, then dismisses the activity's dialog. On
 * failure, it defers to the base onError and then dismisses the dialog.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsSubscriber18<I>(
        private val success: (String?, I?) -> Unit,
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper
) : ResultDataSubscriber<I>(helper) {

    override fun onSuccess(msg: String?, data: I?) {
        success(msg, data)
        activity.dismissDialog()
    }

    override fun isShowToast(): Boolean {
        return showToast
    }

    /**
     * There is no error callback parameter, so failures reach the caller only through the base
     * class.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
    }

}
