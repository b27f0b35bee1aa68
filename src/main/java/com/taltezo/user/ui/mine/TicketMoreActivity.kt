/*
 * Collects optional remark, phone and account text for an invoice and returns them to the calling
 * screen as result extras keyed remark, addrPhone and bank.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import cn.sinata.xldutils.utils.myToast
import com.taltezo.user.R
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.acitvity_ticket_more.*

/**
 * 更多信息
 */
class TicketMoreActivity : TransparentStatusBarActivity() {

    override fun setContentView() = R.layout.acitvity_ticket_more

    override fun initClick() {
        tv_action.setOnClickListener {
            val remark = et_remark.text.toString()
            val phone = et_phone.text.toString()
            val account = et_account.text.toString()
            // At least one field must be filled. Blank fields are still sent as empty strings, and
            // if all are blank a toast is shown and the screen stays open.
            if (remark.isNotEmpty()||phone.isNotEmpty()||account.isNotEmpty()) {
                // The extras are written onto the launching intent itself, which is then returned
                // with RESULT_OK.
                setResult(Activity.RESULT_OK,intent.putExtra("remark",remark).putExtra("addrPhone",phone).putExtra("bank",account))
                finish()
            }else{
                myToast("请至少填写一项内容")
            }
        }
    }

    override fun initView() {
        title = "更多信息"
    }

}
