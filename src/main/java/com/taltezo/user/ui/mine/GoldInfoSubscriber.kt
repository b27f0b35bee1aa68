/*
 * Writes the gold count from a UserInfo reply into the activity's tv_balance as text via toString.
 * The loading dialog is dismissed whether the request succeeds or fails.
 */
package com.taltezo.user.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.taltezo.user.R
import com.taltezo.user.network.entity.UserInfo

class GoldInfoSubscriber(private val activity: BaseActivity,
                         private val showToast: Boolean,
                         helper: RequestHelper,
                         private val goldActivity: GoldActivity) : ResultDataSubscriber<Any>(helper) {
    override fun isShowToast() = showToast

    override fun onSuccess(msg: String?, data: Any?) {
        (data as? UserInfo)?.let {
            goldActivity.findViewById<TextView>(R.id.tv_balance).text = it.gold.toString()
        }
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        activity.dismissDialog()
    }
}
