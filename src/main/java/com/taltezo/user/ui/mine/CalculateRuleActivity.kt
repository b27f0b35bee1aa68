/*
 * Shows the fare-rules screen, where two links each fetch an agreement document from the server
 * and open it in H5Activity. The tv_special link requests agreement 2 and the tv_pack link
 * requests agreement 3. Both links show a progress dialog before the request and close it in
 * onSuccess and in onError, so the dialog closes on every outcome. On success, the "context" field
 * of the returned JSON object becomes the page url, and type 1 is passed along with it.
 */
package com.taltezo.user.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.optString
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.H5Activity
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.google.gson.JsonObject
import org.jetbrains.anko.startActivity

class CalculateRuleActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_calculate_rule

    override fun initView() {
        setTitle("计费规则")
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_special).setOnClickListener {
            showDialog()
            // The request runs on the scheduler set by defaultScheduler, and its result arrives in
            // the anonymous subscriber below, which is tied to this activity.
            HttpManager.getAgreement(2).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@CalculateRuleActivity) {
                        // When data is null, the let block is skipped. No page opens, but the
                        // dialog is still dismissed on the following line.
                        override fun onSuccess(msg: String?, data: Any?) {
                            (data as JsonObject?)?.let { result ->
                                startActivity<H5Activity>(
                                        "title" to "专车计费规则说明",
                                        "url" to result.optString("context"),
                                        "type" to 1
                                )
                            }
                            // This runs after startActivity has only queued the new screen, so the
                            // dialog closes while the web page is opening.
                            dismissDialog()
                        }
                        override fun isShowToast() = true
                        override fun onError(code: Int, msg: String) {
                            // The base error handling runs first, and then the dialog opened by
                            // the click is closed.
                            super.onError(code, msg)
                            dismissDialog()
                        }

                    })
        }

        findViewById<TextView>(R.id.tv_pack).setOnClickListener {
            showDialog()
            // This is the same flow as the tv_special handler, differing only in agreement id 3
            // and the page title.
            HttpManager.getAgreement(3).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@CalculateRuleActivity) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            (data as JsonObject?)?.let { result ->
                                startActivity<H5Activity>(
                                        "title" to "包车计费规则说明",
                                        "url" to result.optString("context"),
                                        "type" to 1
                                )
                            }
                            dismissDialog()
                        }
                        override fun isShowToast() = true
                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }

                    })
        }
    }
}
