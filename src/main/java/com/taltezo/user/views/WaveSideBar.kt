/*
 * Draws 26 letters in equal slots down the padded height and maps touches to the same slots, so
 * drawing and hit-testing must use the same itemHeight formula. Both share selected: a touch sets
 * it and invalidates, onDraw colours and bolds that letter, and lifting the finger resets it to
 * -1.
 */
package com.taltezo.user.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.taltezo.user.R

/**
 * A–Z index bar. Touching or dragging over a letter highlights it and reports it to the listener,
 * once per letter change.
 */
class WaveSideBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnSelectIndexItemListener {
        fun onSelectIndexItem(index: String)
    }

    private val letters = ('A'..'Z').map { it.toString() }
    private var selected = -1
    private var listener: OnSelectIndexItemListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setOnSelectIndexItemListener(listener: OnSelectIndexItemListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = (height - paddingTop - paddingBottom) / letters.size.toFloat()
        val x = width / 2f
        letters.forEachIndexed { i, letter ->
            paint.color = ContextCompat.getColor(context, if (i == selected) R.color.colorPrimary else R.color.textColor99)
            paint.isFakeBoldText = i == selected
            // Centres the glyph in its slot. Ascent is negative, so with a 20 px slot, ascent -11
            // and descent 3, the baseline lands 14 px below the slot's top.
            val y = paddingTop + itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2
            canvas.drawText(letter, x, y, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val itemHeight = (height - paddingTop - paddingBottom) / letters.size.toFloat()
                // The slot under the finger: at 520 px with no padding each slot is 20 px, so y 65
                // gives 3, which is D. Drags past either end clamp to A or Z.
                val i = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, letters.lastIndex)
                if (i != selected) {
                    selected = i
                    invalidate()
                    listener?.onSelectIndexItem(letters[i])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                selected = -1
                invalidate()
            }
        }
        // Claiming every event keeps MOVE and UP events coming to this view after DOWN.
        return true
    }
}
