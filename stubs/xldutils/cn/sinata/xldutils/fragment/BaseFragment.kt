// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.rxutils.RequestHelper
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.view.TitleBar
import cn.sinata.xldutils.xldUtils

/**
 * A fragment showing the layout from contentViewId(). onFirstVisibleToUser() runs once, the first
 * time the fragment is on screen with its view made: resumed, not hidden, and the current page
 * when it sits in a ViewPager.
 */
abstract class BaseFragment : Fragment(), RequestHelper {

    private var rootLayout: LinearLayout? = null
    private var mTitleBar: TitleBar? = null
    private var isResumedNow = false
    private var firstVisibleDone = false

    /**
     * A title bar above the layout, put there when it is first used.
     */
    val titleBar: TitleBar
        get() {
            val bar = mTitleBar ?: TitleBar(activity ?: xldUtils.context).also {
                it.leftView.setOnClickListener { activity?.finish() }
                mTitleBar = it
            }
            if (bar.parent == null) rootLayout?.addView(bar, 0, titleBarParams())
            return bar
        }

    abstract fun contentViewId(): Int

    abstract fun onFirstVisibleToUser()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        mTitleBar?.let { bar ->
            (bar.parent as? ViewGroup)?.removeView(bar)
            root.addView(bar, titleBarParams())
        }
        inflater.inflate(contentViewId(), root, true)
        rootLayout = root
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootLayout = null
    }

    override fun onResume() {
        super.onResume()
        isResumedNow = true
        checkFirstVisible()
    }

    override fun onPause() {
        super.onPause()
        isResumedNow = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    private fun checkFirstVisible() {
        if (!firstVisibleDone && isResumedNow && view != null && userVisibleHint && !isHidden) {
            firstVisibleDone = true
            onFirstVisibleToUser()
        }
    }

    private fun titleBarParams() =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

    /**
     * Shows the host activity's loading indicator.
     */
    fun showDialog() {
        (activity as? BaseActivity)?.showDialog()
    }

    /**
     * Hides the host activity's loading indicator; does nothing once the fragment has left it.
     */
    fun dismissDialog() {
        (activity as? BaseActivity)?.dismissDialog()
    }

    /**
     * The logged-in user (saved under "userId"), 0 when nobody is logged in.
     */
    fun getUserId(): Int = SPUtils.getInt("userId")

    override fun requestContext(): Context? = context
}
