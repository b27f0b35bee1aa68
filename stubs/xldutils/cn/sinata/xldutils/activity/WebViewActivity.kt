// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.activity

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout

/**
 * Shows the "title" extra in the title bar and loads the "url" extra, the page's address (every
 * caller passes the server's page URL, with "type" 1), in a WebView.
 */
open class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun setContentView(): Int = 0

    override fun initView() {
        webView = WebView(this)
        (titleBar.parent as ViewGroup).addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        title = intent.getStringExtra("title")
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun initClick() {
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
