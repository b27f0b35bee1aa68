/*
 * Reuses the library web view screen, restyling its status bar and title bar after the base setup.
 */
package com.taltezo.user.ui

import android.os.Bundle
import cn.sinata.xldutils.activity.WebViewActivity
import com.taltezo.user.R
import com.github.zackratos.ultimatebar.UltimateBar
import org.jetbrains.anko.setBackgroundColorResource

class H5Activity : WebViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UltimateBar.with(this).create().immersionBar()
        titleBar.setTitleColor(R.color.colorPrimaryDark)
        titleBar.setBackgroundColorResource(R.color.bg_black)
        // Only the left drawable slot is set; passing 0 leaves the other three empty.
        titleBar.leftView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0)
    }
}
