/*
 * Emergency-contact screen: initView loads the stored contact with getData, and tapping tv_edit
 * swaps the read-only name for the cl_edit form. The tv_action button submits through
 * AddContactListener. Its subscriber calls getData again, so the view returns to display mode
 * after a save.
 */
package com.taltezo.user.ui.mine

import android.support.constraint.ConstraintLayout
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.visible
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.utils.DisableEmojiFilter

class ContactActivity : TransparentStatusBarActivity() {

    override fun setContentView()=R.layout.activity_contact

    override fun initView() {
        setTitle("紧急联系人")
        getData()
        val etName = findViewById<EditText>(R.id.et_name)
        // Blocks emoji and caps names at 10 characters, while AddContactListener only checks that
        // the name is non-empty.
        etName.filters = arrayOf(DisableEmojiFilter(), InputFilter.LengthFilter(10))
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_edit).setOnClickListener {
            findViewById<TextView>(R.id.tv_name).gone()
            findViewById<TextView>(R.id.tv_edit).gone()
            findViewById<ConstraintLayout>(R.id.cl_edit).visible()
        }
        findViewById<TextView>(R.id.tv_action).setOnClickListener(AddContactListener(this))
    }

    fun getData() {
        HttpManager.getUserInfo(getUserId())
                .defaultScheduler()
                .subscribe(ContactInfoSubscriber(this, true, this, this))
    }
}
