/*
 * Collects the invoice form, checks it field by field and sends one invoice request for the orders
 * passed in. The type and title radio groups only show or hide fields. The submit handler reads
 * the buttons again and blanks the fields of the unused branch, so hidden inputs are not sent. The
 * region comes from a chain of region-list requests and choice dialogs, and the optional remark,
 * address-phone and bank values come back from TicketMoreActivity. A successful submit returns
 * RESULT_OK to the caller.
 */
package com.taltezo.user.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.isValidPhone
import cn.sinata.xldutils.utils.myToast
import cn.sinata.xldutils.visible
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.dialog.ChooseStringDialog
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.Positon
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_submit_ticket.*
import org.jetbrains.anko.startActivityForResult

/**
 * 开票信息: the invoice form for the orders chosen in MakeTicketActivity ("ids", e.g. "12,34", and
 * their total "money"). An electronic invoice goes to an e-mail address, a paper one to a postal
 * address.
 */
class SubmitTicketActivity : TransparentStatusBarActivity() {
    /**
     * These are lazy because intent is not available while the activity is being constructed. A
     * missing extra gives 0.0 or an empty string.
     */
    private val money by lazy { intent.getDoubleExtra("money", 0.0) }
    private val ids by lazy { intent.getStringExtra("ids") ?: "" }

    /**
     * Filled by chooseRegion; it stays empty until a choice finishes, whether complete or ended
     * early.
     */
    private var region = ""
    /**
     * These three stay empty unless TicketMoreActivity returns them, and they are sent as they
     * are.
     */
    private var remark = ""
    private var addrPhone = ""
    private var bank = ""

    override fun setContentView() = R.layout.activity_submit_ticket

    override fun initView() {
        setTitle("开具发票")
        // Two decimals, e.g. a money of 12.5 shows as 12.50.
        tv_money.text = String.format("发票金额：%.2f元", money)
    }

    override fun initClick() {
        // 1 电子发票, 2 纸质发票
        rg_type.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_paper) {
                // A paper invoice hides the e-mail field and shows the postal block, and the
                // electronic one does the reverse.
                et_email.gone()
                ll_post.visible()
            } else {
                et_email.visible()
                ll_post.gone()
            }
        }
        // Only a company (单位) title has a tax number.
        rg_rise.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.rb_company) et_duty_number.visible() else et_duty_number.gone()
        }
        tv_region.setOnClickListener {
            // The choice starts at the province level with parent 0 and nothing chosen yet.
            chooseRegion(3, 0, "")
        }
        tv_more.setOnClickListener {
            startActivityForResult<TicketMoreActivity>(REQUEST_MORE)
        }
        tv_action.setOnClickListener {
            // Values are read from the buttons at submit time, not kept from the listeners, so a
            // default checked state counts even if it was never changed.
            val type = if (rb_paper.isChecked) 2 else 1
            val riseType = if (rb_company.isChecked) 2 else 1
            val riseName = et_rise_name.text.toString()
            if (riseName.isEmpty()) {
                myToast("请填写发票抬头")
                return@setOnClickListener
            }
            // A personal title sends an empty tax number even if the hidden field still has text.
            val dutyNumber = if (riseType == 2) et_duty_number.text.toString() else ""
            if (riseType == 2 && dutyNumber.isEmpty()) {
                myToast("请填写税号")
                return@setOnClickListener
            }
            val content = et_content.text.toString()
            if (content.isEmpty()) {
                myToast("请填写发票内容")
                return@setOnClickListener
            }
            val email = if (type == 1) et_email.text.toString() else ""
            val name = if (type == 2) et_name.text.toString() else ""
            val phone = if (type == 2) et_phone.text.toString() else ""
            val address = if (type == 2) et_address.text.toString() else ""
            if (type == 1) {
                if (email.isEmpty()) {
                    myToast("请填写电子邮箱")
                    return@setOnClickListener
                }
            } else {
                if (name.isEmpty()) {
                    myToast("请填写姓名")
                    return@setOnClickListener
                }
                if (!phone.isValidPhone()) {
                    myToast(getString(R.string.erro_phone_format))
                    return@setOnClickListener
                }
                if (region.isEmpty()) {
                    myToast("请选择所在地区")
                    return@setOnClickListener
                }
                if (address.isEmpty()) {
                    myToast("请填写详细地址")
                    return@setOnClickListener
                }
            }
            // The button stays disabled until the request ends, so a second tap cannot submit
            // twice; it is enabled again only on error.
            tv_action.isEnabled = false
            showDialog()
            // region is blanked for an electronic invoice because it may still hold a choice made
            // while paper was selected.
            HttpManager.invoice(userId, ids, type, riseType, riseName, dutyNumber, content, money, email,
                    name, phone, if (type == 2) region else "", address, remark, addrPhone, bank)
                    .defaultScheduler()
                    .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                        override fun onSuccess(msg: String?, data: JsonObject?) {
                            myToast("提交成功")
                            dismissDialog()
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        override fun onError(code: Int, msg: String) {
                            super.onError(code, msg)
                            tv_action.isEnabled = true
                            dismissDialog()
                        }
                    })
        }
    }

    /**
     * Province (type 3), city (4) and area (5), each listed under the one chosen before it; the
     * chosen names are joined into region. A level with no entries ends the choice early.
     */
    private fun chooseRegion(type: Int, parentId: Int, chosen: String) {
        showDialog()
        HttpManager.getRegionList(parentId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<ArrayList<Positon>>(this) {
                    // The loading dialog closes before the next level's dialog shows.
                    override fun onSuccess(msg: String?, data: ArrayList<Positon>?) {
                        dismissDialog()
                        val list = data ?: arrayListOf()
                        // An empty level keeps what was chosen so far, e.g. a province with no
                        // cities sets region to the province name alone.
                        if (list.isEmpty()) {
                            setRegion(chosen)
                            return
                        }
                        val dialog = ChooseStringDialog()
                        dialog.arguments = Bundle().apply {
                            putInt("type", type)
                            putStringArrayList("datas", ArrayList(list.map { it.name }))
                        }
                        dialog.setCallback(object : ChooseStringDialog.Callback {
                            override fun onOk(index: Int, item: String) {
                                // Names are joined with no separator, e.g. province A, city B and
                                // area C give "ABC".
                                if (type == 5) {
                                    setRegion(chosen + item)
                                } else {
                                    // The chosen entry's id becomes the parent for the next
                                    // request. index is the position in list, which has the same
                                    // order as the names given to the dialog.
                                    chooseRegion(type + 1, list[index].id, chosen + item)
                                }
                            }
                        })
                        dialog.show(supportFragmentManager, "region")
                    }

                    override fun onError(code: Int, msg: String) {
                        super.onError(code, msg)
                        dismissDialog()
                    }
                })
    }

    private fun setRegion(region: String) {
        this.region = region
        tv_region.text = region
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Backing out of TicketMoreActivity without RESULT_OK keeps the earlier extras.
        if (requestCode == REQUEST_MORE && resultCode == Activity.RESULT_OK && data != null) {
            remark = data.getStringExtra("remark") ?: ""
            addrPhone = data.getStringExtra("addrPhone") ?: ""
            bank = data.getStringExtra("bank") ?: ""
            // The label marks that the extra details have been entered.
            tv_more.text = "更多信息（已填写）"
        }
    }

    companion object {
        /**
         * This is the only request this screen starts for a result.
         */
        private const val REQUEST_MORE = 1
    }
}
