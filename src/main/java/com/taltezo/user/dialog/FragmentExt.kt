/*
 * Gives fragments a non-null view, throwing when onCreateView returned none.
 */
package com.taltezo.user.dialog

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView()")
