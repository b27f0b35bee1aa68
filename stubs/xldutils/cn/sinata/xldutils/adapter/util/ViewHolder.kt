// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.adapter.util

import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.widget.TextView

/**
 * A row's holder that finds its views by id once and keeps them.
 */
class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val views = SparseArray<View>()

    private fun find(id: Int): View? {
        views.get(id)?.let { return it }
        val view: View? = itemView.findViewById(id)
        if (view != null) views.put(id, view)
        return view
    }

    /**
     * The view with this id in the row; it must be there.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> bind(id: Int): T =
            find(id) as T? ?: throw IllegalArgumentException("No view with id $id in this row")

    /**
     * Sets the text of the TextView with this id; a row without that view is left as it is.
     */
    fun setText(id: Int, text: CharSequence?) {
        (find(id) as? TextView)?.text = text
    }
}
