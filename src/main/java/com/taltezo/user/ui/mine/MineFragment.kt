/*
 * The personal centre tab. The first time it becomes visible, it sets up the title bar with a
 * message-centre button, fills in the profile from the host MainActivity and wires each menu row
 * to open its own activity. setUnRed later swaps that button's icon to show whether there are
 * unread messages.
 */
package com.taltezo.user.ui.mine

import android.view.View

import cn.sinata.xldutils.callPhone
import cn.sinata.xldutils.fragment.BaseFragment

import com.taltezo.user.R
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.trip.MsgCenterActivity

import kotlinx.android.synthetic.main.fragment_mine.*
import kotlinx.android.synthetic.main.fragment_mine.view.*

import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.textColorResource

/**
 * 我的
 */
class MineFragment : BaseFragment() {

    override fun contentViewId(): Int {
        return R.layout.fragment_mine
    }

    override fun onFirstVisibleToUser() {
        titleBar.setTitle("个人中心")
        titleBar.titleView.textColorResource = R.color.colorPrimaryDark
        titleBar.showLeft(false)
        // This becomes right button 0, the one setUnRed changes.
        titleBar.addRightButton(null, R.mipmap.message, View.OnClickListener {
            startActivity<MsgCenterActivity>()
        })
        showUserInfo()
        //我的行程
        tv_trip.setOnClickListener {
            startActivity<MyTripActivity>()
        }
        //用户信息
        cl_info.setOnClickListener {
            startActivity<UserInfoActivity>()
        }
        //我的钱包
        tv_wallet.setOnClickListener {
            startActivity<WalletActivity>()
        }
        //意见反馈
        tv_feed_back.setOnClickListener {
            startActivity<FeedbackActivity>()
        }
        //安全中心
        tv_safe.setOnClickListener {
            startActivity<SafeActivity>()
        }
        //系统设置
        tv_setting.setOnClickListener {
            startActivity<SettingActivity>()
        }
        //加入司机
        tv_driver.setOnClickListener {
            startActivity<JoinDriverActivity>()
        }
    }

    /**
     * Casts the host to MainActivity and returns without changes while userInfo is null. It uses
     * view!!, so it must only run once the fragment's view exists.
     */
    fun showUserInfo() {
        (activity as MainActivity).let {
            val userInfo = it.userInfo ?: return
            view!!.iv_head.setImageURI(userInfo.headImg)
            // Names of 8 or more characters are cut to their first 7 plus "...", so "abcdefghij"
            // shows as "abcdefg...".
            view!!.tv_name.text = if (userInfo.nickName.length < 8) userInfo.nickName else userInfo.nickName.substring(0,7) + "..."
            view!!.tv_phone.text = userInfo.platformPhone
            view!!.tv_phone.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    callPhone(userInfo.platformPhone)
                }

            })
        }
    }

    fun setUnRed(count:Int) {
        // A count above zero puts the unread icon on the button's right side; otherwise the plain
        // message icon is shown. Nothing happens if the button is absent.
        titleBar.getRightButton(0)?.setCompoundDrawablesWithIntrinsicBounds(0,0,
                if (count > 0) R.mipmap.unread else R.mipmap.message,0)
    }

}
