/*
 * Reuses the wallet layout to show the user's gold balance. initView relabels the title and record
 * link and hides the recharge, gold and action views. getUserInfo fetches the balance and
 * GoldInfoSubscriber writes it to tv_balance. Tapping the record link opens WalletListActivity in
 * gold mode.
 */
package com.taltezo.user.ui.mine

import android.widget.TextView
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import com.taltezo.user.R
import com.taltezo.user.network.HttpManager
import com.taltezo.user.ui.TransparentStatusBarActivity
import org.jetbrains.anko.startActivity

class GoldActivity : TransparentStatusBarActivity() {
    override fun setContentView() = R.layout.activity_wallet

    override fun initView() {
        setTitle("金币")
        // The request starts before the relabelling, but the subscriber only writes tv_balance,
        // which initView leaves untouched.
        getData()
        findViewById<TextView>(R.id.tv_title).text = "当前金币"
        findViewById<TextView>(R.id.tv_recharge).gone()
        findViewById<TextView>(R.id.tv_gold).gone()
        findViewById<TextView>(R.id.tv_use_record).text = "金币记录"
        findViewById<TextView>(R.id.tv_action).gone()
    }

    override fun initClick() {
        findViewById<TextView>(R.id.tv_use_record).setOnClickListener {
            // WalletListActivity is shared, and TYPE_GOLD is what this screen passes to pick its
            // record list.
            startActivity<WalletListActivity>("type" to WalletListActivity.TYPE_GOLD)
        }
    }

    private fun getData() {
        HttpManager.getUserInfo(getUserId())
                .defaultScheduler()
                .subscribe(GoldInfoSubscriber(this, true, this, this))
    }
}
