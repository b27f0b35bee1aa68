/*
 * Shows two SystemFragment pages in a ViewPager, built with true and false, using tv_system and
 * tv_notice as tab labels. The bold label marks the current page: tab clicks change the page and
 * set both typefaces, and the page-change listener sets them again when the user swipes. The base
 * title bar is hidden in favour of the layout's own labels.
 */
package com.taltezo.user.ui.trip

import android.graphics.Typeface
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import cn.sinata.xldutils.gone
import com.taltezo.user.R
import com.taltezo.user.ui.TransparentStatusBarActivity
import com.taltezo.user.ui.mine.SystemFragment
import kotlinx.android.synthetic.main.activity_msg_center.*

class MsgCenterActivity : TransparentStatusBarActivity() {
    // Order fixes the page index: 0 is the true instance under tv_system, 1 the false one under
    // tv_notice.
    private val fragments = arrayListOf<Fragment>()
    override fun initClick() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_system.setOnClickListener {
            // Acts only when the other page is showing, so tapping the current tab does nothing.
            if (view_pager.currentItem == 1) {
                view_pager.setCurrentItem(0)
                tv_system.typeface = Typeface.DEFAULT_BOLD
                tv_notice.typeface = Typeface.DEFAULT
            }

        }
        tv_notice.setOnClickListener {
            if (view_pager.currentItem == 0) {
                view_pager.setCurrentItem(1)
                tv_notice.typeface = Typeface.DEFAULT_BOLD
                tv_system.typeface = Typeface.DEFAULT
            }

        }
    }

    override fun initView() {
        titleBar.gone()
        fragments.add(SystemFragment.newInstance(true))
        fragments.add(SystemFragment.newInstance(false))
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            // Fixed at 2, matching the two fragments added above; adding a page means changing
            // both.
            override fun getCount(): Int = 2

        }

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0) {
                    tv_system.typeface = Typeface.DEFAULT_BOLD
                    tv_notice.typeface = Typeface.DEFAULT
                } else {
                    tv_system.typeface = Typeface.DEFAULT
                    tv_notice.typeface = Typeface.DEFAULT_BOLD
                }
            }
        })
    }

    override fun setContentView(): Int = R.layout.activity_msg_center
}
