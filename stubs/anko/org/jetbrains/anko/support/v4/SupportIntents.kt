// Replacement for Anko's support-Fragment helpers (org.jetbrains.anko.support.v4), written from the app's callers.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import org.jetbrains.anko.createIntent

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
        startActivity(createIntent(activity!!, T::class.java, params))

inline fun <reified T : View> Fragment.find(id: Int): T = view!!.findViewById<View>(id) as T
