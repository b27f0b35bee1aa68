// Replacement for RxPermissions (com.tbruyelle.rxpermissions2, not served), written from the app's callers: asks the platform for missing permissions and emits whether all are granted.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import io.reactivex.Observable

class RxPermissions(private val activity: Activity) {

    /**
     * On subscription asks the platform for the permissions not yet granted, then emits one value:
     * true when all of them are granted. The answer is taken right after asking, so a prompt the
     * user has not answered yet counts as not granted.
     */
    fun request(vararg permissions: String): Observable<Boolean> = Observable.fromCallable {
        val missing = permissions.filter { !isGranted(it) }
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
        permissions.all { isGranted(it) }
    }

    private fun isGranted(permission: String) =
            ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val REQUEST_CODE = 42
    }
}
