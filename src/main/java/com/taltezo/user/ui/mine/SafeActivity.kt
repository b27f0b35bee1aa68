/*
 * Shows the account security menu: the masked stored phone number and a set-or-change password
 * label. Its entries lead to the phone change, password update, contacts and real-name screens.
 */
package com.taltezo.user.ui.mine

import android.content.Intent
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.utils.hidePhone
import com.taltezo.user.R
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_safe.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SafeActivity : TransparentStatusBarActivity() {
    /**
     * Both fields are reloaded from SPUtils in onResume and passed to the child screens, so they
     * reflect the stored values after the user returns.
     */
    private var phone = ""
    private var pwd = ""


    override fun initClick() {
        ll_change_phone.setOnClickListener {
            startActivityForResult<ChangePhoneActivity>(1, "phone" to phone)
        }
        tv_pwd.setOnClickListener {
            // The current label is passed as the title, so the next screen reads "设置密码" when no
            // password is stored and "修改密码" otherwise.
            startActivity<VerifyPhoneForUpdatePwdActivity>("phone" to phone, "title" to tv_pwd.text)
        }
        tv_contact.setOnClickListener {
            startActivity<ContactActivity>()
        }
        tv_real_name.setOnClickListener {
            startActivity<RealNameActivity>()
        }
    }


    override fun initView() {
        setTitle("安全中心")
    }

    override fun onResume() {
        super.onResume()
        phone = SPUtils.instance().getString("userPhone")
        pwd = SPUtils.instance().getString("pwd")
        tv_phone.text = phone.hidePhone()
        tv_pwd.text = if (pwd.isEmpty()) "设置密码" else ("修改密码")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 matches the phone-change launch.
        if ((resultCode == RESULT_OK) && (data != null)) {
            if (requestCode == 1) {
                // The new number is read back from preferences, not from the returned intent.
                phone = SPUtils.instance().getString("userPhone")
                tv_phone.text = phone.hidePhone()
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_safe
    }
}
