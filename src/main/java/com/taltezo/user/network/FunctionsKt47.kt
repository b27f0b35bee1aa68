/*
 * Forwards a request's outcome for a BaseFragment: the fragment's dialog is dismissed first, then
 * success goes to the caller's lambda and errors go to inherited handling.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

class FunctionsKt47(private val fragment: BaseFragment,
                    private val success: (String?, Any?) -> Unit,
                    private val showToast: Boolean, helper: RequestHelper?) : ResultDataSubscriber<Any>(helper) {

    override fun isShowToast(): Boolean {
        return showToast
    }

    override fun onSuccess(msg: String?, data: Any?) {
        // Runs ahead of the callback, so the dialog is already gone when the callback starts.
        fragment.dismissDialog()
        success.invoke(msg, data)
    }

    override fun onError(code: Int, msg: String) {
        // Same order as success: dismissal first, then inherited handling.
        fragment.dismissDialog()
        super.onError(code, msg)
    }
}
