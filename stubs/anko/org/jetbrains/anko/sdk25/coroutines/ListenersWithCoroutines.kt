// Replacement for Anko's onClick (org.jetbrains.anko.sdk25.coroutines), written from the app's callers: a plain lambda run on the UI thread, without kotlinx-coroutines.
package org.jetbrains.anko.sdk25.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) {
    setOnClickListener { v -> handler(v) }
}
