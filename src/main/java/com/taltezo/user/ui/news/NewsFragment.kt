/*
 * Shows a news tab whose layout is fixed and which loads nothing when first shown.
 */
package com.taltezo.user.ui.news

import cn.sinata.xldutils.fragment.BaseFragment
import com.taltezo.user.R

class NewsFragment : BaseFragment() {
    override fun contentViewId(): Int {
        return R.layout.fragment_news
    }

    override fun onFirstVisibleToUser() {
    }
}
