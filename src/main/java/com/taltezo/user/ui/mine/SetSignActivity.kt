/*
 * Lets the user edit a personal signature. initView fills the field from the "content" intent
 * extra, and a text watcher keeps a character counter in step with it. The title-bar save button
 * sends the trimmed text through HttpManager.updateUserInfo. On success the screen returns
 * RESULT_OK to the caller and closes; on failure the base subscriber's onError runs before the
 * dialog is dismissed.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_sign.*
import org.jetbrains.anko.setTextColorResource

class SetSignActivity : TransparentStatusBarActivity(), TextWatcher {
    override fun initClick() {
        getTitleBar().addRightButton("保存", 0, View.OnClickListener {
            val content = et_content.text.toString().trim()
            // Trimming first means text made only of spaces is rejected here rather than sent.
            if (content.isEmpty()) {
                myToast("请填写个人签名")
                return@OnClickListener
            }
            HttpManager.updateUserInfo(userId, signature = content).defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject?>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        myToast("修改成功")
                        // The result is set before finish so the opening screen receives
                        // RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        finish()
                        dismissDialog()
                    }

                    override fun isShowToast(): Boolean = true

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
        })
        getTitleBar().getRightButton(0)?.setTextColorResource(R.color.colorPrimaryDark)
    }

    override fun setContentView() = R.layout.activity_sign

    override fun initView() {
        setTitle("个性签名")
        // The listener and filters are attached before setText, so the prefilled extra is cut to
        // 99 characters, passed through DisableEmojiFilter and counted in tv_number.
        et_content.addTextChangedListener(this)
        et_content.filters =
            arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(99));
        val content = intent.getStringExtra("content")
        et_content.setText(content)
        // Moves the cursor to the end of the possibly shortened text.
        et_content.setSelection(et_content.text.length)
    }

    override fun afterTextChanged(s: Editable?) {
        s?.let {
            // The 99 matches the LengthFilter limit, so a full field reads 99/99.
            tv_number.text = "${s.length}/99"
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }


}
