/*
 * Handles the reply to the add-contact request. Success shows a toast, reloads the contact through
 * ContactActivity.getData so the saved name appears, and dismisses the loading dialog. On error
 * the base class reports the failure and the dialog is still dismissed.
 */
package com.taltezo.user.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast

class AddContactSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        helper: RequestHelper,
        private val listener: AddContactListener
) : ResultDataSubscriber<Any>(helper) {
    override fun isShowToast() = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        listener.activity.myToast("添加成功")
        listener.activity.getData()
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
    }

}
