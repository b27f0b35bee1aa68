// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.rxutils

import android.widget.Toast
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.xldUtils
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Splits a server result into onSuccess (code 0) and onError (any other code, or a failed
 * request). Errors are toasted unless isShowToast() says no. Dialogs are left to the callers.
 */
abstract class ResultDataSubscriber<T>(private val helper: RequestHelper?) : Subscriber<ResultData<T>> {

    override fun onSubscribe(s: Subscription) {
        s.request(Long.MAX_VALUE)
    }

    override fun onNext(t: ResultData<T>) {
        if (t.code == 0) {
            onSuccess(t.msg, t.data)
        } else {
            onError(t.code, t.msg ?: "")
        }
    }

    override fun onError(t: Throwable) {
        if (t is ResultException) {
            onError(t.code, t.message ?: "")
        } else {
            onError(-1, "网络异常，请稍后重试")
        }
    }

    override fun onComplete() {
    }

    abstract fun onSuccess(msg: String?, data: T?)

    open fun onError(code: Int, msg: String) {
        if (isShowToast() && msg.isNotEmpty()) {
            val context = helper?.requestContext() ?: xldUtils.context
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }

    open fun isShowToast(): Boolean = true
}
