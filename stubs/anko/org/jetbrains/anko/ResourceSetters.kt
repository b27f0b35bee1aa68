// Replacement for Anko's resource setter functions (org.jetbrains.anko), written from the app's callers.
@file:JvmName("ResourceSettersKt")
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

// Kept apart from the properties in ResourceProperties.kt: in one file their JVM signatures clash.

@Suppress("DEPRECATION")
fun TextView.setTextColorResource(colorId: Int) = setTextColor(resources.getColor(colorId))

@Suppress("DEPRECATION")
fun View.setBackgroundColorResource(colorId: Int) = setBackgroundColor(resources.getColor(colorId))
