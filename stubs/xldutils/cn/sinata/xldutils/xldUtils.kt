// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils

import android.content.Context

/**
 * Holds the application context for the library (SPUtils) and the app (AMap searches). The
 * Application sets it at start.
 */
object xldUtils {
    lateinit var context: Context
}
