// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The bar on top of BaseActivity and BaseFragment: a back button on the left that closes the
 * screen, the title in the middle and the buttons added on the right.
 */
class TitleBar(context: Context) : FrameLayout(context) {

    val leftView: TextView
    val titleView: TextView
    private val rightLayout: LinearLayout
    private val rightButtons = arrayListOf<TextView>()

    init {
        setBackgroundColor(Color.WHITE)
        minimumHeight = dp(48)
        leftView = TextView(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), 0, dp(16), 0)
            setCompoundDrawablesWithIntrinsicBounds(BackArrow(dp(20)), null, null, null)
            setOnClickListener { findActivity(it.context)?.finish() }
        }
        addView(leftView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(48), Gravity.START or Gravity.CENTER_VERTICAL))
        titleView = TextView(context).apply {
            gravity = Gravity.CENTER
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setSingleLine()
        }
        addView(titleView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(48), Gravity.CENTER))
        rightLayout = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        addView(rightLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(48), Gravity.END or Gravity.CENTER_VERTICAL))
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    /**
     * Takes a colour resource id.
     */
    fun setTitleColor(color: Int) {
        titleView.setTextColor(ContextCompat.getColor(context, color))
    }

    fun showLeft(show: Boolean) {
        leftView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Adds a button after the ones already on the right, showing the text and/or the image.
     */
    fun addRightButton(title: String? = null, imageRes: Int = 0, onClickListener: View.OnClickListener? = null): TextView {
        val button = TextView(context).apply {
            gravity = Gravity.CENTER
            setPadding(dp(12), 0, dp(12), 0)
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            text = title
            if (imageRes != 0) setCompoundDrawablesWithIntrinsicBounds(0, 0, imageRes, 0)
            setOnClickListener(onClickListener)
        }
        rightLayout.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        rightButtons.add(button)
        return button
    }

    /**
     * The right button at index, counted in the order they were added; null if there is none.
     */
    fun getRightButton(index: Int): TextView? = rightButtons.getOrNull(index)

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    private fun findActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    /**
     * The default back mark, a chevron pointing left.
     */
    private class BackArrow(private val size: Int) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#333333")
            style = Paint.Style.STROKE
            strokeWidth = size / 10f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val path = Path().apply {
                moveTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.2f)
                lineTo(b.left + b.width() * 0.35f, b.top + b.height() * 0.5f)
                lineTo(b.left + b.width() * 0.65f, b.top + b.height() * 0.8f)
            }
            canvas.drawPath(path, paint)
        }

        override fun getIntrinsicWidth(): Int = size

        override fun getIntrinsicHeight(): Int = size

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
