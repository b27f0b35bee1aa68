// Stand-in for Fresco's image view (com.facebook.drawee.view.SimpleDraweeView): an ImageView that loads local URIs only (content, file, resource or a path); remote URLs and null/blank strings are ignored.
package com.facebook.drawee.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView

class SimpleDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    fun setImageURI(uriString: String?) {
        if (uriString.isNullOrBlank()) return
        val uri = Uri.parse(uriString)
        if (uri.scheme != "http" && uri.scheme != "https") {
            setImageURI(uri)
        }
    }
}
