/*
 * Loads the user's profile into labelled rows and sends each row's tap either to another screen or
 * to a picker dialog. Text fields go through InputUserInfoActivity or SetSignActivity under one
 * request code, and a RESULT_OK from them only triggers getData. Picker choices and the picked
 * image go to update, which sends just that one field and calls getData once it succeeds. userInfo
 * holds the last loaded profile and is used only to give the edit screens their starting text.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.content.Intent
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.utils.toTime
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.dialog.BirthDayDialog
import com.taltezo.user.dialog.ChooseStringDialog
import com.taltezo.user.dialog.SexDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_user_info.*
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.startActivityForResult

/**
 * 个人信息. Nickname, job, company and signature are edited and saved on their own screens, which
 * return RESULT_OK; sex, birthday, industry, education and the avatar are saved here. The screen
 * reloads after each save.
 */
class UserInfoActivity : TransparentStatusBarActivity() {
    /**
     * The last profile getData loaded; null until a load succeeds, so until then the edit screens
     * open with empty content.
     */
    private var userInfo: UserInfo? = null

    override fun setContentView() = R.layout.activity_user_info

    override fun initView() {
        setTitle("个人信息")
        // The first load; every later one follows a save or a returned edit.
        getData()
    }

    override fun initClick() {
        // The avatar is sent as the picked image's URI: the API takes a string and has no upload.
        ll_head.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_HEAD)
        }
        ll_nickname.setOnClickListener {
            // Each edit screen gets its field's type and the current value as "content". They all
            // share REQUEST_EDIT, because the reply only triggers a reload.
            startActivityForResult<InputUserInfoActivity>(REQUEST_EDIT, "type" to InputUserInfoActivity.TYPE_NICKNAME, "content" to (userInfo?.nickName ?: ""))
        }
        ll_job.setOnClickListener {
            startActivityForResult<InputUserInfoActivity>(REQUEST_EDIT, "type" to InputUserInfoActivity.TYPE_WORK, "content" to (userInfo?.job ?: ""))
        }
        ll_company.setOnClickListener {
            startActivityForResult<InputUserInfoActivity>(REQUEST_EDIT, "type" to InputUserInfoActivity.TYPE_COMPANY, "content" to (userInfo?.company ?: ""))
        }
        ll_sign.setOnClickListener {
            // The signature screen gets no type, only the current text.
            startActivityForResult<SetSignActivity>(REQUEST_EDIT, "content" to (userInfo?.signature ?: ""))
        }
        ll_sex.setOnClickListener {
            val dialog = SexDialog()
            dialog.setCallback(object : SexDialog.Callback {
                override fun onOk(sex: String) {
                    // The chosen string is sent as it is and reaches tv_sex only through the
                    // reload after the save.
                    update(sex = sex)
                }
            })
            dialog.show(supportFragmentManager, "sex")
        }
        ll_birthday.setOnClickListener {
            val dialog = BirthDayDialog()
            dialog.setCallback(object : BirthDayDialog.Callback {
                override fun onOk(time: Long) {
                    // Sent as epoch milliseconds, the form UserInfo.birthday comes back in.
                    update(birthday = time.toString())
                }
            })
            dialog.show(supportFragmentManager, "birthday")
        }
        // ChooseStringDialog carries the industry (type 1) and education (type 2) lists itself.
        ll_industry.setOnClickListener { chooseString(1, "industry") { update(industry = it) } }
        ll_education.setOnClickListener { chooseString(2, "education") { update(education = it) } }
    }

    /**
     * Shared by the industry and education rows: type reaches the dialog through its arguments,
     * tag names the fragment, and save receives the chosen item's text.
     */
    private fun chooseString(type: Int, tag: String, save: (String) -> Unit) {
        val dialog = ChooseStringDialog()
        dialog.arguments = bundleOf("type" to type)
        dialog.setCallback(object : ChooseStringDialog.Callback {
            // Only the item text is saved; its index is dropped.
            override fun onOk(index: Int, item: String) = save(item)
        })
        dialog.show(supportFragmentManager, tag)
    }

    /**
     * Fetches the profile for userId and fills every row; the progress dialog is dismissed on both
     * success and failure.
     */
    private fun getData() {
        showDialog()
        HttpManager.getUserInfo(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    override fun onSuccess(msg: String?, data: UserInfo?) {
                        // A success with no data leaves userInfo and the labels as they were.
                        data?.let {
                            userInfo = it
                            iv_head.setImageURI(it.headImg)
                            tv_nickname.text = it.nickName
                            tv_sex.text = it.sex
                            // A birthday of 0 or less counts as unset and shows blank; otherwise
                            // the millis are formatted like 1990-05-01.
                            tv_birthday.text = if (it.birthday > 0) toTime(it.birthday, "yyyy-MM-dd") else ""
                            tv_industry.text = it.industry
                            tv_job.text = it.job
                            tv_company.text = it.company
                            tv_education.text = it.education
                            tv_sign.text = it.signature
                        }
                        dismissDialog()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    /**
     * Every parameter defaults to null, so each caller names one field and the others go to
     * updateUserInfo as null.
     */
    private fun update(headImg: String? = null, sex: String? = null, industry: String? = null, education: String? = null, birthday: String? = null) {
        showDialog()
        HttpManager.updateUserInfo(userId, headImg = headImg, sex = sex, industry = industry, education = education, birthday = birthday)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        myToast("修改成功")
                        dismissDialog()
                        // The rows show only server data, so a fresh load is what displays the
                        // saved value.
                        getData()
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and backing out of an edit screen change nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // A result without a URI is ignored.
            REQUEST_HEAD -> data?.data?.let { update(headImg = it.toString()) }
            // The edit screen has already saved, so only a reload is needed.
            REQUEST_EDIT -> getData()
        }
    }

    companion object {
        /**
         * Distinct codes let onActivityResult tell an image pick from a returned edit.
         */
        private const val REQUEST_HEAD = 1
        private const val REQUEST_EDIT = 2
    }
}
