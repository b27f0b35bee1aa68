/*
 * Supplies the business layout as this fragment's content and does nothing when it first becomes
 * visible.
 */
package com.taltezo.user.ui.business

import cn.sinata.xldutils.fragment.BaseFragment
import com.taltezo.user.R

class BusinessFragment : BaseFragment() {
    override fun onFirstVisibleToUser() {
    }

    override fun contentViewId() = R.layout.fragment_business

}
