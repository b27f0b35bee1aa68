/*
 * Shows the user's current phone number in masked form and opens ModifyPhoneActivity with request
 * code 1. When that screen returns RESULT_OK, this activity passes the same result code and data
 * back to its own caller and finishes.
 */
package com.taltezo.user.ui.mine

import android.content.Intent
import android.widget.TextView
import cn.sinata.xldutils.utils.hidePhone
import com.taltezo.user.R
import com.taltezo.user.ui.TransparentStatusBarActivity
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivityForResult

class ChangePhoneActivity : TransparentStatusBarActivity() {
    /**
     * Read lazily from the launching intent's "phone" extra on its first use in initView.
     */
    private val phone by lazy { intent.getStringExtra("phone") }
    override fun setContentView() = R.layout.activity_change_phone

    override fun initView() {
        setTitle("修改手机号")
        findViewById<TextView>(R.id.tv_phone).text = "您当前的手机号为${phone.hidePhone()}"
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_change_phone).onClick {
            startActivityForResult<ModifyPhoneActivity>(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open, so the user can try again.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data)
            finish()
        }
    }
}
