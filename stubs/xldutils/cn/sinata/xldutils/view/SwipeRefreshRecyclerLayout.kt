// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.view

import android.content.Context
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A RecyclerView with pull-to-refresh at the top and load-more at the bottom, each switched on by
 * mode. Scrolling to the end starts a load with a "loading" line under the list;
 * setRefreshing(false) ends either kind of load and clears that line. setLoadMoreText puts a line
 * of its own there (such as an empty-list note) until the next load ends.
 */
class SwipeRefreshRecyclerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    /**
     * None: neither; Top: pull-to-refresh only; Both: pull-to-refresh and load-more.
     */
    enum class Mode { None, Top, Both }

    interface OnRefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    @JvmField
    val mRecyclerView: RecyclerView = RecyclerView(context)
    private val footer: TextView = TextView(context)
    private var listener: OnRefreshListener? = null
    private var loadingMore = false

    @get:JvmName("mode")
    @set:JvmName("mode")
    var mode: Mode = Mode.Both
        set(value) {
            field = value
            isEnabled = value == Mode.Top || value == Mode.Both
        }

    @get:JvmName("layoutManager")
    @set:JvmName("layoutManager")
    var layoutManager: RecyclerView.LayoutManager?
        get() = mRecyclerView.layoutManager
        set(value) {
            mRecyclerView.layoutManager = value
        }

    @get:JvmName("adapter")
    @set:JvmName("adapter")
    var adapter: RecyclerView.Adapter<*>?
        get() = mRecyclerView.adapter
        set(value) {
            mRecyclerView.adapter = value
        }

    init {
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(mRecyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val padding = (12 * resources.displayMetrics.density).toInt()
        footer.gravity = Gravity.CENTER
        footer.setPadding(0, padding, 0, padding)
        footer.setTextColor(Color.GRAY)
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        footer.visibility = View.GONE
        content.addView(footer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        super.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            footer.visibility = View.GONE
            listener?.onRefresh()
        })
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
            }
        })
        mode = Mode.Both
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager?) {
        this.layoutManager = layoutManager
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        this.adapter = adapter
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    fun setLoadMoreText(text: String) {
        footer.text = text
        footer.visibility = View.VISIBLE
    }

    override fun setRefreshing(refreshing: Boolean) {
        super.setRefreshing(refreshing)
        if (!refreshing) {
            loadingMore = false
            footer.visibility = View.GONE
        }
    }

    /**
     * The list decides whether a pull may start a refresh.
     */
    override fun canChildScrollUp(): Boolean = mRecyclerView.canScrollVertically(-1)

    private fun loadMore() {
        if (loadingMore || isRefreshing || listener == null) return
        if (mode != Mode.Both) return
        loadingMore = true
        footer.text = "正在加载..."
        footer.visibility = View.VISIBLE
        listener?.onLoadMore()
    }
}
