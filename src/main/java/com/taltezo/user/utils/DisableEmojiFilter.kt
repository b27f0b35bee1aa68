package com.taltezo.user.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji from typed or pasted text: surrogate pairs and "symbol, other" characters. Returns
 * null, keeping the input as it is, when nothing was dropped.
 */
class DisableEmojiFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (source == null) return null
        val builder = StringBuilder()
        for (i in start until end) {
            val c = source[i]
            if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL.toInt()) {
                builder.append(c)
            }
        }
        return if (builder.length == end - start) null else builder.toString()
    }
}
