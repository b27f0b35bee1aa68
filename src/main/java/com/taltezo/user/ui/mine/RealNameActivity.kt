/*
 * Runs the real-name form. It loads any earlier submission into the fields and into front and
 * back, and lets either photo be replaced by picking an image. It submits name, ID number and both
 * photo strings once all four pass their checks. front and back are the state that loading,
 * picking and submitting share; an empty string means that photo is still missing.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.isValidIdCard
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.optInt
import cn.sinata.xldutils.utils.optString
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter
import kotlinx.android.synthetic.main.activity_real_name.*

/**
 * 实名认证. The ID-card photos are picked on the device and sent as their URIs, since the server
 * API takes strings and has no upload.
 */
class RealNameActivity : TransparentStatusBarActivity() {
    // Each holds either a URI string from the picker or the value the server returned; it stays
    // empty until one of them sets it.
    private var front = ""
    private var back = ""

    override fun setContentView() = R.layout.activity_real_name

    override fun initView() {
        setTitle("实名认证")
        // Emoji are filtered out and the name is capped at 10 characters, so input past the tenth
        // character is dropped.
        et_name.filters = arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(10))
        getData()
    }

    override fun initClick() {
        iv_front.setOnClickListener { pickImage(REQUEST_FRONT) }
        iv_back.setOnClickListener { pickImage(REQUEST_BACK) }
        tv_action.setOnClickListener {
            val name = et_name.text.toString()
            // Checks run in form order and stop at the first failure, so only one toast shows.
            // Only emptiness is checked for the name, so a name of spaces passes.
            if (name.isEmpty()) {
                myToast("请填写真实姓名")
                return@setOnClickListener
            }
            val idCard = et_id_card.text.toString()
            if (!idCard.isValidIdCard()) {
                myToast("请输入真实身份证号")
                return@setOnClickListener
            }
            if (front.isEmpty()) {
                myToast("请上传身份证正面照片")
                return@setOnClickListener
            }
            if (back.isEmpty()) {
                myToast("请上传身份证反面照片")
                return@setOnClickListener
            }
            // The loading dialog closes on both outcomes, but the screen finishes only on success.
            showDialog()
            HttpManager.authentication(userId, name, idCard, front, back)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            myToast("提交成功")
                            dismissDialog()
                            finish()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Shows what was submitted before, if anything, so it can be resubmitted as it is.
     */
    private fun getData() {
        showDialog()
        HttpManager.getAuthentication(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        data?.let {
                            // Same values as UserInfo.isAuthentication: 2 verified, 1 not.
                            tv_state.text = if (it.optInt("isAuthentication") == 2) "已认证" else "未认证"
                            et_name.setText(it.optString("name"))
                            et_id_card.setText(it.optString("identityCard"))
                            // These are kept so that an unchanged photo is resubmitted with the
                            // server's value instead of failing the empty check.
                            front = it.optString("identityImgZ")
                            back = it.optString("identityImgF")
                            iv_front.setImageURI(front)
                            iv_back.setImageURI(back)
                        }
                        // The dialog is dismissed even when data is null, which leaves the form
                        // empty.
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    private fun pickImage(requestCode: Int) {
        // Any app that serves images may answer. Its result comes back with requestCode, which
        // tells which side the image is for.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or a result without a URI, keeps the previous photo.
        if (resultCode != Activity.RESULT_OK || uri == null) return
        when (requestCode) {
            REQUEST_FRONT -> {
                front = uri.toString()
                iv_front.setImageURI(front)
            }
            REQUEST_BACK -> {
                back = uri.toString()
                iv_back.setImageURI(back)
            }
        }
    }

    companion object {
        /**
         * Distinct codes route the picked image to the matching side in onActivityResult.
         */
        private const val REQUEST_FRONT = 1
        private const val REQUEST_BACK = 2
    }
}
