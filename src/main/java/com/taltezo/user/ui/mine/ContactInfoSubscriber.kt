/*
 * Applies the user-info reply to ContactActivity and picks display mode or edit mode. A non-empty
 * urgencyName shows tv_name and tv_edit and hides the cl_edit form. An empty one does the reverse,
 * so the user can enter a contact at once. The loading dialog is dismissed on both success and
 * error.
 */
package com.taltezo.user.ui.mine

import android.support.constraint.ConstraintLayout
import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.visible
import com.taltezo.user.R
import com.taltezo.user.network.entity.UserInfo

class ContactInfoSubscriber(
        private val activity: BaseActivity,
        private val showToast: Boolean,
        private val contact: ContactActivity,
        helper: RequestHelper
) : ResultDataSubscriber<Any>(helper) {
    override fun isShowToast() = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        (data as? UserInfo)?.let {
            if (it.urgencyName.isNotEmpty()) {
                contact.findViewById<TextView>(R.id.tv_name).visible()
                contact.findViewById<TextView>(R.id.tv_edit).visible()
                contact.findViewById<ConstraintLayout>(R.id.cl_edit).gone()
                contact.findViewById<TextView>(R.id.tv_name).text = it.urgencyName
            } else {
                contact.findViewById<TextView>(R.id.tv_name).gone()
                contact.findViewById<TextView>(R.id.tv_edit).gone()
                contact.findViewById<ConstraintLayout>(R.id.cl_edit).visible()
            }
        }
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
