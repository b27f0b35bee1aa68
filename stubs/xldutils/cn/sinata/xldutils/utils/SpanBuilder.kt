// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan

/**
 * Builds styled text from plain text.
 */
class SpanBuilder(text: CharSequence) {

    private val builder = SpannableStringBuilder(text)

    /**
     * Sets the text size of [start, end) to size dp.
     */
    fun size(start: Int, end: Int, size: Int): SpanBuilder {
        builder.setSpan(AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): CharSequence = builder
}
