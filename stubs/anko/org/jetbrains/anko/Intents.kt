// Replacement for Anko's intent helpers (org.jetbrains.anko, not served anywhere), written from the app's callers.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(this, T::class.java, params))

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
        startActivityForResult(createIntent(this, T::class.java, params), requestCode)

/**
 * The extras go in through [bundleOf], each with the typed put for its runtime type, so readers can use
 * getIntExtra, getDoubleExtra, getStringExtra and so on.
 */
@PublishedApi
internal fun createIntent(context: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(context, clazz).putExtras(bundleOf(*params))

fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    params.forEach { (key, value) ->
        when (value) {
            null -> bundle.putSerializable(key, null)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is String -> bundle.putString(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is Serializable -> bundle.putSerializable(key, value)
            else -> throw IllegalArgumentException("Bundle value $key has wrong type ${value.javaClass.name}")
        }
    }
    return bundle
}
