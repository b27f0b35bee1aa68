package com.taltezo.user.views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Five stars in a row. Tapping a star sets the rating to its position and tells the listener,
 * unless the bar was made read-only with isClickable = false.
 */
class RatingBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnRatingChangeListener {
        fun onRatingChange(ratingCount: Float)
    }

    private var listener: OnRatingChangeListener? = null

    /**
     * Follows isClickable, so a read-only bar can be told apart.
     */
    val clickable: Boolean
        get() = isClickable

    init {
        orientation = HORIZONTAL
        isClickable = true
        for (i in 1..5) {
            val star = TextView(context)
            star.text = "★"
            star.textSize = 28f
            star.setPadding(4, 0, 4, 0)
            star.setOnClickListener {
                if (clickable) {
                    setStar(i)
                    listener?.onRatingChange(i.toFloat())
                }
            }
            addView(star)
        }
        setStar(0)
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener) {
        this.listener = listener
    }

    /**
     * Lights the first count stars.
     */
    fun setStar(count: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i < count) Color.parseColor("#FFB400") else Color.parseColor("#D0D0D0"))
        }
    }
}
