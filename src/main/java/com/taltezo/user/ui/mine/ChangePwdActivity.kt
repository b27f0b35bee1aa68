/*
 * Lets the user set or change a password. A visibility toggle switches the field between masked
 * and plain text. The action button checks the length, sends userId with the MD5 hash of the
 * password to the server, and closes the screen on success. The intent's "title" extra sets the
 * screen title and also picks which success message is shown.
 */
package com.taltezo.user.ui.mine

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.md5
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_change_pwd.*
import org.jetbrains.anko.sdk25.coroutines.onClick

class ChangePwdActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_change_pwd

    override fun initView() {
        setTitle(intent.getStringExtra("title"))
    }

    override fun initClick() {
        // Toggles password visibility; the tag holds the current state
        findViewById<TextView>(R.id.tv_hide).setOnClickListener {
            // Tag "0" means the text is currently visible, so tapping masks it and records "1".
            // Tag "1" does the reverse. Any other tag matches neither branch, and the tap does
            // nothing.
            if (et_pwd.tag == "0") {
                et_pwd.tag = "1"
                tv_hide.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_hide, 0)
                et_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                // Puts the cursor back at the end of the text after the transformation method
                // changes.
                et_pwd.setSelection(et_pwd.text.length)
            } else if (et_pwd.tag == "1") {
                et_pwd.tag = "0"
                tv_hide.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.password_show, 0)
                et_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                et_pwd.setSelection(et_pwd.text.length)
            }
        }
        findViewById<TextView>(R.id.btn_action).onClick {
            // Surrounding whitespace is trimmed before the check, so "  12345  " counts as five
            // characters and is rejected.
            val pwd = findViewById<EditText>(R.id.et_pwd).text.toString().trim()
            if (pwd.length < 6) {
                myToast("密码不能少于六位")
                return@onClick
            }
            // The server receives the MD5 digest of the trimmed text rather than the text itself.
            HttpManager.updatePwd(userId, pwd.md5()).defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<Any>(this@ChangePwdActivity) {
                        override fun onSuccess(msg: String?, data: Any?) {
                            // The message depends on whether the title extra equals the
                            // set-password title.
                            myToast(if (intent.getStringExtra("title") == "设置密码")
                                "密码设置成功"
                            else
                                "密码修改成功")
                            // Writes the fixed value "sss" under the "pwd" key, and the entered
                            // password itself is not stored.
                            SPUtils.instance().put("pwd", "sss").apply()
                            finish()
                            dismissDialog()
                        }
                        override fun isShowToast() = true

                        override fun onError(code: Int, msg: String) {
                            // The base error handling runs before the dialog is dismissed, and the
                            // screen stays open so the user can retry.
                            super.onError(code, msg)
                            dismissDialog()
                        }

                    })
        }
    }
}
