/*
 * Feedback screen with a title-bar submit button wired to SubmitFeedbackListener and a content
 * field whose live length is shown in tv_count. The activity registers itself as the TextWatcher
 * and uses only afterTextChanged; the interface requires the other two callbacks.
 */
package com.taltezo.user.ui.mine

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.taltezo.user.R
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter
import org.jetbrains.anko.setTextColorResource

class FeedbackActivity : TransparentStatusBarActivity(), TextWatcher {


    override fun setContentView() = R.layout.activity_feedback

    override fun initView() {
        setTitle("意见反馈")
        titleBar.addRightButton("提交", onClickListener = SubmitFeedbackListener(this))
        titleBar.getRightButton(0)?.setTextColorResource(R.color.colorPrimaryDark)
        findViewById<EditText>(R.id.et_content).addTextChangedListener(this)
        val etContent = findViewById<EditText>(R.id.et_content)
        // The 200 cap matches the denominator written in afterTextChanged, so the counter cannot
        // go past 200/200.
        etContent.filters = arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(200))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        s?.let {
            findViewById<TextView>(R.id.tv_count).text = "${s.length}/200"
        }
    }

    override fun initClick() {

    }
}
