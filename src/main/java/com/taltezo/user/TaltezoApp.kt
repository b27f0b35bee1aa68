package com.taltezo.user

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import cn.sinata.xldutils.activity.BaseActivity
import cn.sinata.xldutils.utils.SPUtils
import cn.sinata.xldutils.xldUtils
import com.taltezo.user.network.TripSocket
import com.taltezo.user.ui.login.LoginActivity

class TaltezoApp : Application() {

    companion object {
        private lateinit var app: TaltezoApp

        /**
         * The last known position and the city used for address search; Beijing until a fix or a
         * chosen city replaces them.
         */
        var lat = 39.9087
        var lon = 116.3975
        var cityName = "北京市"

        fun isLocationPermission(): Boolean =
                ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The open screens, oldest first, so that logging out can close them all.
     */
    private val activities = arrayListOf<Activity>()

    /**
     * The user the trip push is connected for; 0 when none.
     */
    private var tripUserId = 0

    override fun onCreate() {
        super.onCreate()
        app = this
        xldUtils.context = this
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                // Every screen after a login or a start with a saved user connects the trip push
                // once for that user.
                val userId = (activity as? BaseActivity)?.getUserId() ?: 0
                if (userId != 0 && userId != tripUserId) {
                    tripUserId = userId
                    TripSocket.connect(userId)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    fun exitToLogin() {
        SPUtils.instance()
                .remove("userId")
                .remove("userPhone")
                .remove("pwd")
                .apply()
        TripSocket.disconnect()
        tripUserId = 0
        activities.toList().forEach { it.finish() }
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
