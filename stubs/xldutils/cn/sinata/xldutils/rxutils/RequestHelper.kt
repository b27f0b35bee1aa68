// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.rxutils

import android.content.Context

/**
 * The screen a request belongs to (BaseActivity, BaseFragment): gives ResultDataSubscriber the
 * context for its error toast.
 */
interface RequestHelper {
    fun requestContext(): Context?
}
