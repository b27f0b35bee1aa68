// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils

import android.support.v4.app.Fragment
import android.view.View
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Works on the io threads and delivers on the main thread, so subscribers may touch views.
 */
fun <T> Flowable<T>.defaultScheduler(): Flowable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Works on the io threads and delivers there too, for blocking calls further down the chain.
 */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> =
        subscribeOn(Schedulers.io()).observeOn(Schedulers.io())

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * Opens the dialer with the number; nothing happens once the fragment has left its activity.
 */
fun Fragment.callPhone(phone: String) {
    context?.let { callPhone(it, phone) }
}
