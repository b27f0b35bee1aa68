// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.sinata.xldutils.adapter.util.ViewHolder

/**
 * A list adapter over the caller's own list (kept by reference: change it, then notify), with an
 * optional header row before the items and an optional footer row after them. Items are made from
 * layoutId. Positions given to onBind and to the click listener are indexes into the list.
 */
abstract class HFRecyclerAdapter<T>(private val mData: ArrayList<T>, private val layoutId: Int) : RecyclerView.Adapter<ViewHolder>() {

    private var mHeaderView: View? = null

    /**
     * Called with the clicked row's view and its index in the list.
     */
    @set:JvmName("onItemClickListener")
    var onItemClickListener: ((View?, Int) -> Unit)? = null

    /**
     * The row shown after the items; null for none.
     */
    var footerView: View? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    abstract fun onBind(holder: ViewHolder, position: Int, data: T)

    fun setOnItemClickListener(listener: (View?, Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setHeaderView(view: View?) {
        mHeaderView = view
        notifyDataSetChanged()
    }

    fun removeFooter() {
        footerView = null
    }

    private fun headerCount(): Int = if (mHeaderView == null) 0 else 1

    override fun getItemCount(): Int = headerCount() + mData.size + if (footerView == null) 0 else 1

    override fun getItemViewType(position: Int): Int {
        val index = position - headerCount()
        return when {
            index < 0 -> TYPE_HEADER
            index >= mData.size -> TYPE_FOOTER
            else -> TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> ViewHolder(detach(mHeaderView!!))
            TYPE_FOOTER -> ViewHolder(detach(footerView!!))
            else -> {
                val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))
                holder.itemView.setOnClickListener {
                    val index = holder.adapterPosition - headerCount()
                    if (index in mData.indices) onItemClickListener?.invoke(it, index)
                }
                holder
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val index = position - headerCount()
        if (index in mData.indices) onBind(holder, index, mData[index])
    }

    /**
     * A header or footer made earlier may still sit in an old holder's place.
     */
    private fun detach(view: View): View {
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    private companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER = Int.MIN_VALUE
        const val TYPE_FOOTER = Int.MIN_VALUE + 1
    }
}
