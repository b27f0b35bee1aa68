/*
 * Checks that the feedback text is non-empty, then disables the title-bar submit button and posts
 * the content with HttpManager.feedback. SubmitFeedbackSubscriber re-enables the button on error.
 */
package com.taltezo.user.ui.mine

import android.view.View
import android.widget.EditText
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager

class SubmitFeedbackListener(val activity: FeedbackActivity):View.OnClickListener{

    override fun onClick(v: View?) {
        val content=activity.findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isEmpty()){
            activity.myToast("请输入内容")
            return
        }
        // Disabling the button before the request blocks repeat submissions while it is pending.
        activity.titleBar.getRightButton(0)?.isEnabled=false
        HttpManager.feedback(activity.getUserId(),content)
                .defaultScheduler()
                .subscribe(SubmitFeedbackSubscriber(activity,true,activity,this,this))
    }
}
