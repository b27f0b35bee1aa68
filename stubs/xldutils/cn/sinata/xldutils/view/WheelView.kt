// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.OverScroller
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A vertical picker: the items scroll past a centre line and the one that stops on it is
 * selected. The listener hears (index, item) when a scroll by the user settles on another item.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val items = arrayListOf<String>()
    private val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
    }
    private val linePaint = Paint().apply {
        color = Color.parseColor("#DDDDDD")
        strokeWidth = resources.displayMetrics.density
    }
    private val scroller = OverScroller(context)
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
    private var velocityTracker: VelocityTracker? = null
    private var lastY = 0f

    /**
     * How far the list is scrolled: item i sits on the centre line at i * itemHeight.
     */
    private var offset = 0f
    private var state = IDLE
    private var indexAtTouch = 0
    private var listener: ((Int, String) -> Unit)? = null

    /**
     * The index of the selected item in the list given to setItems; -1 while there are none.
     */
    val seletedIndex: Int
        get() = if (items.isEmpty()) -1 else (offset / itemHeight).roundToInt().coerceIn(0, items.lastIndex)

    /**
     * The selected item; "" while there are none.
     */
    val seletedItem: String
        get() = items.getOrNull(seletedIndex) ?: ""

    fun setItems(items: List<String>) {
        val copy = ArrayList(items)
        this.items.clear()
        this.items.addAll(copy)
        scroller.forceFinished(true)
        state = IDLE
        offset = offset.coerceIn(0f, maxOffset())
        invalidate()
    }

    /**
     * Selects the item at position at once, without telling the listener.
     */
    fun setSeletion(position: Int) {
        scroller.forceFinished(true)
        state = IDLE
        offset = (position * itemHeight).coerceIn(0f, maxOffset())
        invalidate()
    }

    fun setOnWheelViewListener(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    private fun maxOffset(): Float = if (items.isEmpty()) 0f else items.lastIndex * itemHeight

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((itemHeight * VISIBLE_ITEMS).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val centerX = width / 2f
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, linePaint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, linePaint)
        val selected = seletedIndex
        val textMiddle = (textPaint.descent() + textPaint.ascent()) / 2
        for (i in items.indices) {
            val y = centerY + i * itemHeight - offset
            if (y < -itemHeight || y > height + itemHeight) continue
            textPaint.color = if (i == selected) Color.parseColor("#333333") else Color.parseColor("#AAAAAA")
            canvas.drawText(items[i], centerX, y - textMiddle, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (items.isEmpty()) return false
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (state == IDLE) indexAtTouch = seletedIndex
                scroller.forceFinished(true)
                state = DRAGGING
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                offset = (offset + lastY - event.y).coerceIn(0f, maxOffset())
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocity = -tracker.yVelocity
                tracker.recycle()
                velocityTracker = null
                if (abs(velocity) > minFlingVelocity) {
                    state = FLINGING
                    scroller.fling(0, offset.toInt(), 0, velocity.toInt(), 0, 0, 0, maxOffset().toInt())
                    postInvalidateOnAnimation()
                } else {
                    snap()
                }
            }
        }
        return true
    }

    override fun computeScroll() {
        if (state == FLINGING || state == SETTLING) {
            if (scroller.computeScrollOffset()) {
                offset = scroller.currY.toFloat().coerceIn(0f, maxOffset())
                postInvalidateOnAnimation()
            } else if (state == FLINGING) {
                snap()
            } else {
                settled()
            }
        }
    }

    /**
     * Moves the nearest item onto the centre line.
     */
    private fun snap() {
        val target = seletedIndex * itemHeight
        if (target == offset) {
            settled()
        } else {
            state = SETTLING
            scroller.startScroll(0, offset.toInt(), 0, (target - offset).roundToInt(), 200)
            postInvalidateOnAnimation()
        }
    }

    private fun settled() {
        state = IDLE
        offset = seletedIndex * itemHeight
        invalidate()
        val index = seletedIndex
        if (index != indexAtTouch) {
            indexAtTouch = index
            listener?.invoke(index, seletedItem)
        }
    }

    private companion object {
        const val VISIBLE_ITEMS = 5
        const val IDLE = 0
        const val DRAGGING = 1
        const val FLINGING = 2
        const val SETTLING = 3
    }
}
