/*
 * Subscribes a Flowable of ResultData responses, via defaultScheduler, with a ResultDataSubscriber
 * tied to either an activity or a fragment. On success, the caller's callback receives the message
 * and data, and then the owner's dialog is dismissed. On error, the base onError runs first, then
 * the caller's error callback, then the dismissal. The showToast argument is handed back to the
 * subscriber through isShowToast. The three-argument overloads forward to the four-argument ones
 * with an empty error lambda.
 */
package com.taltezo.user.network

import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.data.ResultData
import cn.sinata.xldutils.fragment.BaseFragment
import cn.sinata.xldutils.rxutils.ResultDataSubscriber

import io.reactivex.Flowable

inline fun <reified O, reified I : ResultData<O>> Flowable<I>.request(
        activity: BaseActivity,
        showToast: Boolean = true,
        noinline success: (String?, O?) -> Unit,
        noinline error: (Int, String) -> Unit
) {
    defaultScheduler(this).subscribe(object : ResultDataSubscriber<O>(activity) {
        override fun onSuccess(msg: String?, data: O?) {
            // The callback runs before dismissDialog, so the dialog is still up while the caller
            // handles the data.
            success(msg, data)
            activity.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            // The base handling runs before the caller's callback, so it still happens when error
            // is the empty lambda from the short overloads.
            super.onError(code, msg)
            error(code, msg)
            activity.dismissDialog()
        }
    })
}

inline fun <reified O, reified I : ResultData<O>> Flowable<I>.requestByF(
        fragment: BaseFragment,
        showToast: Boolean = true,
        noinline success: (String?, O?) -> Unit,
        noinline error: (Int, String) -> Unit
) {
    defaultScheduler(this).subscribe(object : ResultDataSubscriber<O>(fragment) {
        override fun onSuccess(msg: String?, data: O?) {
            success(msg, data)
            fragment.dismissDialog()
        }

        override fun isShowToast(): Boolean {
            return showToast
        }

        override fun onError(code: Int, msg: String) {
            // As in the activity version, the base onError runs before the caller's error callback
            // and the dialog dismissal.
            super.onError(code, msg)
            error(code, msg)
            fragment.dismissDialog()
        }
    })
}

inline fun <reified O, reified I : ResultData<O>> Flowable<I>.request(
        activity: BaseActivity,
        showToast: Boolean = true,
        noinline success: (String?, O?) -> Unit
) {
    // Errors only get the default handling
    request(activity, showToast, success) { _, _ -> }
}

inline fun <reified O, reified I : ResultData<O>> Flowable<I>.requestByF(
        fragment: BaseFragment,
        showToast: Boolean = true,
        noinline success: (String?, O?) -> Unit
) {
    // Errors only get the default handling
    requestByF(fragment, showToast, success) { _, _ -> }
}
