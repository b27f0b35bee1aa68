// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.SharedPreferences
import cn.sinata.xldutils.xldUtils

/**
 * Saved settings of the app (SharedPreferences of xldUtils.context). Each put and remove is
 * written as soon as it is made; apply() ends a chain of them.
 */
object SPUtils {

    private val preferences: SharedPreferences
        get() = xldUtils.context.getSharedPreferences("xldutils", Context.MODE_PRIVATE)

    fun instance(): SPUtils = this

    fun put(key: String, value: Int): SPUtils {
        preferences.edit().putInt(key, value).apply()
        return this
    }

    fun put(key: String, value: String): SPUtils {
        preferences.edit().putString(key, value).apply()
        return this
    }

    fun remove(key: String): SPUtils {
        preferences.edit().remove(key).apply()
        return this
    }

    /**
     * The number saved under key; 0 when there is none.
     */
    fun getInt(key: String): Int = preferences.getInt(key, 0)

    /**
     * The text saved under key; "" when there is none.
     */
    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    /**
     * The writes are already made; this closes a chain such as put(..).put(..).apply().
     */
    fun apply() {
    }
}
