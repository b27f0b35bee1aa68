// Replacement for UltimateBar (com.github.zackratos.ultimatebar, not served), written from the app's callers: an immersive, transparent status bar.
package com.github.zackratos.ultimatebar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

class UltimateBar internal constructor(private val activity: Activity) {

    /** Lets the content draw under a transparent status bar. */
    @Suppress("DEPRECATION")
    fun immersionBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    class Builder internal constructor(private val activity: Activity) {
        fun create() = UltimateBar(activity)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Builder(activity)
    }
}
