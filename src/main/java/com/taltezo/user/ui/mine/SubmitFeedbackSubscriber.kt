/*
 * Handles the feedback reply. Success shows a TipDialog alert whose dismissal finishes
 * FeedbackActivity, so the user leaves the screen only after closing it. On error the base class
 * reports the failure and the submit button that SubmitFeedbackListener disabled is enabled again.
 * Both paths dismiss the loading dialog.
 */
package com.taltezo.user.ui.mine

import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.taltezo.user.dialog.TipDialog
import org.jetbrains.anko.bundleOf

class SubmitFeedbackSubscriber(private val activity: BaseActivity,
                               private val showToast:Boolean,
                               helper: RequestHelper,
                               private val listener: SubmitFeedbackListener,
                               listener2: SubmitFeedbackListener
):ResultDataSubscriber<Any>(helper) {
    override fun isShowToast()=showToast

    override fun onSuccess(msg: String?, data: Any?) {
        // The arguments are set on the new dialog before show is called, since fragment arguments
        // must be set before the fragment is attached.
        TipDialog().apply {
            arguments = bundleOf(
                    "msg" to "谢谢您的反馈，\n我们将尽快与您取得联系" ,"isAlert" to true)
            setDissmissCallback(object :TipDialog.OnDissmiss{
                override fun onDismiss() {
                    listener.activity.finish()
                }

            })
        }.show(listener.activity.supportFragmentManager,"ok")
        activity.dismissDialog()
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // re-enable the submit button so the user can retry
        listener.activity.titleBar.getRightButton(0)?.isEnabled=true
        activity.dismissDialog()
    }
}
