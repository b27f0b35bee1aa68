package com.taltezo.user.ui

import android.os.Bundle
import cn.sinata.xldutils.activity.BaseActivity
import com.github.zackratos.ultimatebar.UltimateBar

/**
 * The base of the app's screens: an xldutils BaseActivity drawn under a transparent status bar.
 */
abstract class TransparentStatusBarActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UltimateBar.with(this).create().immersionBar()
    }
}
