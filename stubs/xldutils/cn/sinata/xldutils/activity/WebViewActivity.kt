// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.activity

import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout

/**
 * Shows the "title" extra in the title bar and the "url" extra in a WebView. With "type" 1 the
 * "url" extra is the page's HTML itself; otherwise it is loaded as an address.
 */
open class WebViewActivity : BaseActivity() {

    private lateinit var webView: WebView

    override fun setContentView(): Int = 0

    override fun initView() {
        webView = WebView(this)
        (titleBar.parent as ViewGroup).addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        title = intent.getStringExtra("title")
        val url = intent.getStringExtra("url") ?: ""
        if (intent.getIntExtra("type", 0) == 1) {
            webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
        } else {
            webView.loadUrl(url)
        }
    }

    override fun initClick() {
    }

    override fun onDestroy() {
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
