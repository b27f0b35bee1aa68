/*
 * Checks the three emergency-contact fields on the ContactActivity form and, if all pass, sends
 * them with HttpManager.addUrgency, handing the reply to AddContactSubscriber. The checks run in
 * the order name, phone, relation and stop at the first failure with a toast, so one click shows
 * at most one message.
 */
package com.taltezo.user.ui.mine

import android.view.View
import android.widget.EditText
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager

class AddContactListener(val activity: ContactActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val name = activity.findViewById<EditText>(R.id.et_name).text.toString()
        if (name.isEmpty()) {
            activity.myToast("请填写姓名")
            return
        }
        val phone = activity.findViewById<EditText>(R.id.et_phone).text.toString()
        if (!phone.isValidPhone()) {
            activity.myToast("请填写正确的联系电话")
            return
        }
        val relation = activity.findViewById<EditText>(R.id.et_relation).text.toString()
        if (relation.isEmpty()) {
            activity.myToast("请填写与本人关系")
            return
        }
        // The activity serves as both the dialog owner and the RequestHelper, and this listener is
        // passed so the subscriber can reach the activity to refresh it.
        HttpManager.addUrgency(activity.getUserId(), name, phone, relation)
                .defaultScheduler()
                .subscribe(AddContactSubscriber(activity, true, activity, this))
    }

}
