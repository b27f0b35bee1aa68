// Replacement for Anko's set-only resource properties (org.jetbrains.anko), written from the app's callers.
@file:JvmName("ResourcePropertiesKt")
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView
import android.widget.TextView

// Like Anko's, these properties can only be set.

var TextView.textColorResource: Int
    get() = throw UnsupportedOperationException("Property textColorResource has no getter")
    set(colorId) = setTextColorResource(colorId)

var View.backgroundColorResource: Int
    get() = throw UnsupportedOperationException("Property backgroundColorResource has no getter")
    set(colorId) = setBackgroundColorResource(colorId)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property imageResource has no getter")
    set(imageId) = setImageResource(imageId)
