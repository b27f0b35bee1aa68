/*
 * Shows the wallet balance and opens the recharge, usage record, gold, withdrawal and invoice
 * screens. The balance is fetched through the user-info request every time the screen resumes, so
 * it also refreshes after returning from recharge or withdrawal. The fetched number is kept in
 * balance and handed to the recharge and withdraw screens.
 */
package com.taltezo.user.ui.mine

import android.view.View
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.TransparentStatusBarActivity
import kotlinx.android.synthetic.main.activity_wallet.*
import org.jetbrains.anko.setTextColorResource
import org.jetbrains.anko.startActivity

class WalletActivity : TransparentStatusBarActivity() {

    /**
     * Stays 0.0 until the first user-info response arrives, so a tap before then passes 0.0 on.
     */
    var balance = 0.0

    override fun initClick() {
        tv_recharge.setOnClickListener {
            startActivity<RechargeActivity>(Pair("balance", balance))
        }
        tv_use_record.setOnClickListener {
            startActivity<WalletListActivity>()
        }
        tv_gold.setOnClickListener {
            startActivity<GoldActivity>()
        }
        tv_action.setOnClickListener {
            // The withdraw screen gets the same balance, but under the key "money" rather than
            // "balance".
            startActivity<WithdrawActivity>(Pair("money", balance))
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_wallet
    }

    override fun initView() {
        setTitle("钱包")
        titleBar.addRightButton("开发票", 0, View.OnClickListener {
            startActivity<MakeTicketActivity>()
        })
        // Index 0 is the button added just above; the ?. call skips coloring if getRightButton
        // returns null.
        titleBar.getRightButton(0)?.setTextColorResource(R.color.colorPrimaryDark)
    }

    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun getData() {
        HttpManager.getUserInfo(getUserId())
            .defaultScheduler()
            .subscribe(object : ResultDataSubscriber<UserInfo?>(this) {
                override fun isShowToast() = true
                override fun onSuccess(msg: String?, data: UserInfo?) {
                    // A null body leaves the old balance and text in place but still dismisses the
                    // dialog.
                    data?.run {
                        this@WalletActivity.balance = this.balance
                        // Formats to two decimals in the default locale, for example 12.5 becomes
                        // 12.50.
                        tv_balance.text = "%.2f".format(this.balance)
                    }
                    dismissDialog()
                }

                override fun onError(code: Int, msg: String) {
                    super.onError(code, msg)
                    dismissDialog()
                }
            })
    }

}
