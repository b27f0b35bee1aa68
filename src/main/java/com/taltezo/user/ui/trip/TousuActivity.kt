/*
 * Collects one reason from the radio group and an optional description. When the action is tapped,
 * it sends both with the order id through complaintDriver and closes the screen once the server
 * accepts the complaint.
 */
package com.taltezo.user.ui.trip

import android.widget.RadioButton
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_tousu.*

/**
 * A complaint about the driver of the order in the "id" extra: a reason and an optional text.
 */
class TousuActivity : TransparentStatusBarActivity() {
    private val id by lazy { intent.getIntExtra("id", 0) }
    // Text of the checked radio button; it stays empty until one is checked, and while empty the
    // complaint can't be sent.
    private var reason = ""

    override fun setContentView(): Int = R.layout.activity_tousu

    override fun initView() {
        setTitle("投诉司机")
    }

    override fun initClick() {
        // The reason sent is the button's label, so changing the layout's wording changes what the
        // server receives.
        rg.setOnCheckedChangeListener { _, checkedId ->
            reason = findViewById<RadioButton>(checkedId).text.toString()
        }
        tv_action.setOnClickListener {
            if (reason.isEmpty()) {
                myToast("请选择投诉原因")
                return@setOnClickListener
            }
            showDialog()
            // The description may be empty; only the reason is required.
            HttpManager.complaintDriver(id, reason, et_content.text.toString())
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            dismissDialog()
                            myToast("投诉成功")
                            // On failure the screen stays open with the input kept, so the user
                            // can try again.
                            finish()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }
}
