/*
 * Edits one profile text field (nickname, occupation, company or signature), chosen by the integer
 * "type" extra and prefilled from the "content" extra. initView sets the title, hint and input
 * filters for that type. The save button added in initClick checks the trimmed text and sends it
 * through HttpManager.updateUserInfo. On success the activity returns RESULT_OK to its caller and
 * closes.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter
import com.google.gson.JsonObject
import kotlinx.android.synthetic.main.activity_input.*
import org.jetbrains.anko.setTextColorResource
import java.util.regex.Pattern

class InputUserInfoActivity : TransparentStatusBarActivity() {
    companion object {
        const val TYPE_NICKNAME = 1
        const val TYPE_WORK = 2
        const val TYPE_COMPANY = 3
        const val TYPE_SIGN = 4
    }

    /**
     * Only the field matching type is ever assigned, so the other three stay null in the update
     * request.
     */
    private var nickName: String? = null
    private var work: String? = null
    private var company: String? = null
    private var sign: String? = null

    /**
     * Read once, on first use. A missing extra falls back to TYPE_NICKNAME.
     */
    private val type by lazy {
        intent.getIntExtra("type", TYPE_NICKNAME)
    }

    override fun initClick() {
        titleBar.addRightButton("保存", 0, View.OnClickListener {
            val str = et_name.text.toString().trim()
            // Text made only of spaces trims to empty, so it is rejected here and no request is
            // sent.
            if (str.isEmpty()) {
                myToast(
                    when (type) {
                        TYPE_NICKNAME -> "请填写昵称"
                        TYPE_WORK -> "请填写职业"
                        TYPE_COMPANY -> "请填写公司"
                        else -> "请填写个人签名"
                    }
                )
                return@OnClickListener
            }
            // A type value outside 1 to 4 has no title or hint in initView, yet it is saved as the
            // signature here.
            when (type) {
                TYPE_NICKNAME -> nickName = str
                TYPE_WORK -> work = str
                TYPE_COMPANY -> company = str
                else -> sign = str
            }

            HttpManager.updateUserInfo(userId, null, nickName, null, null, work, company, null, sign, null, 0)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun isShowToast(): Boolean = true
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        myToast("修改成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                        dismissDialog()
                    }

                    // The progress dialog is dismissed on both outcomes, so a failed save leaves
                    // the screen open for another try.
                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })

        })
        titleBar.getRightButton(0)?.setTextColorResource(R.color.colorPrimaryDark)
    }

    override fun initView() {
        when (type) {
            TYPE_NICKNAME -> {
                title = "昵称"
                et_name.hint = "填写昵称"
            }
            TYPE_WORK -> {
                title = "职业"
                et_name.hint = "填写职业"
                et_name.filters = arrayOf(object : InputFilter {
                    // Returning null keeps the inserted text, and returning "" drops it. A paste
                    // containing any character other than an ASCII letter or a character in the
                    // given CJK range is therefore rejected whole. Deletions pass an empty source,
                    // which fails the + pattern; the replacement is "" either way, so deleting
                    // still works.
                    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                        // 只允许字母和汉字
                        val p = Pattern.compile("[a-zA-Z\\u4E00-\\u9FA5]+")
                        val matcher = p.matcher(source.toString())
                        return if (matcher.matches()) {
                            null
                        } else {
                            ""
                        }
                    }

                }, InputFilter.LengthFilter(15))
            }
            // The filters array is replaced here with only the emoji filter, so company input gets
            // no length filter.
            TYPE_COMPANY -> {
                title = "公司"
                et_name.hint = "填写公司"
                // 限制输入emoji
                et_name.filters = arrayOf(DisableEmojiFilter())
            }
            TYPE_SIGN -> {
                title = "个性签名"
                et_name.hint = "填写个人签名"
            }
        }
        val content = intent.getStringExtra("content")
        et_name.setText(content)
        // Places the cursor after the prefilled text so the user can keep typing at the end.
        et_name.setSelection(et_name.text.length)
    }

    override fun setContentView(): Int = R.layout.activity_input
}
