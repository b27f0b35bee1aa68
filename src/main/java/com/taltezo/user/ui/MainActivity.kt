/*
 * Runs the main screen: one fragment per tab, shown or hidden; a location pipeline; and two
 * refreshes on every resume. Location fixes go into TaltezoApp.lat and lon. A pending flag then
 * carries the news to HomeFragment only while it is resumed, so a fix that arrives before Home is
 * ready is delivered later in onResumeFragments. The unread count is kept in a field and pushed to
 * whichever of Home and Mine has a view, both after it loads and on every tab switch.
 */
package com.taltezo.user.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import cn.sinata.xldutils.defaultScheduler
import cn.sinata.xldutils.gone
import cn.sinata.xldutils.rxutils.ResultDataSubscriber
import cn.sinata.xldutils.utils.optInt
import com.google.gson.JsonObject
import com.taltezo.user.R
import com.taltezo.user.TaltezoApp
import com.taltezo.user.network.HttpManager
import com.taltezo.user.network.entity.UserInfo
import com.taltezo.user.ui.business.BusinessFragment
import com.taltezo.user.ui.login.LoginActivity
import com.taltezo.user.ui.mine.MineFragment
import com.taltezo.user.ui.news.NewsFragment
import com.taltezo.user.ui.trip.HomeFragment
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

/**
 * The launcher: sends a user who is not logged in to LoginActivity, otherwise hosts the four tabs,
 * locates the user for HomeFragment and loads the unread count and the user info.
 */
class MainActivity : TransparentStatusBarActivity() {
    /**
     * Loaded on every resume; MineFragment shows it.
     */
    var userInfo: UserInfo? = null

    /**
     * These two are kept in fields as well as in the array because location, activity results,
     * unread counts and user info go straight to them.
     */
    private val homeFragment = HomeFragment()
    private val mineFragment = MineFragment()
    /**
     * The index order matches the tab ids in initClick: 0 home, 1 business, 2 news, 3 mine.
     */
    private val fragments by lazy { arrayOf(homeFragment, BusinessFragment(), NewsFragment(), mineFragment) }
    private var current: Fragment? = null
    private var unread = 0

    /**
     * A position waiting for HomeFragment's map, which exists only once Home has been shown.
     */
    private var locationPending = false

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            setLocation(location)
            locationChanged()
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    override fun setContentView(): Int = R.layout.activity_main

    override fun initView() {
        // userId comes from BaseActivity; 0 means no user is stored.
        if (userId == 0) {
            // LoginActivity opens this screen again after a login.
            startActivity<LoginActivity>()
            finish()
            return
        }
        titleBar.gone()
        showTab(0)
        // Request code 1 is the one onRequestPermissionsResult handles.
        judgePermission(1, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    override fun initClick() {
        rg_tab.setOnCheckedChangeListener { _, checkedId ->
            showTab(when (checkedId) {
                R.id.rb_business -> 1
                R.id.rb_news -> 2
                R.id.rb_mine -> 3
                else -> 0
            })
        }
    }

    /**
     * Adds a tab's fragment the first time it is chosen, so its onFirstVisibleToUser runs then.
     */
    private fun showTab(index: Int) {
        val fragment = fragments[index]
        val transaction = supportFragmentManager.beginTransaction()
        current?.let { transaction.hide(it) }
        // Hiding rather than replacing keeps each added fragment, and its state, alive across tab
        // switches.
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.fl_content, fragment)
        // commitNow applies the change before current and the badges are updated, instead of later
        // on the main loop.
        transaction.commitNow()
        current = fragment
        showUnread()
    }

    /**
     * Asks for the permission when it is missing; with it, reads the position. Either way
     * HomeFragment is told, so it moves its map or shows that locating failed.
     */
    fun judgePermission(requestCode: Int, permission: String) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        else locate()
        // Home is told even while the request is pending, so it gets the current position (Beijing
        // by default) at once. A later grant repeats this through the result handler.
        locationChanged()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // An empty result means the request was interrupted; Home is still told, so it can
            // show that locating failed.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                locate()
            locationChanged()
        }
    }

    /**
     * Takes the newest last known position at once, and asks for one fresh fix.
     */
    private fun locate() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = manager.allProviders
        // Providers with no fix are dropped, and maxByOrNull picks the largest time. For example,
        // GPS at time 1000 and network at 5000 gives the network fix.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                .filter { it in providers }
                .mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }
                ?.let { setLocation(it) }
        // GPS is preferred when it is enabled, and the passive provider is never asked for a fresh
        // fix. If neither is enabled, only the last known or default position stands. The single
        // update arrives on the main looper at locationListener, which stores it and tells Home
        // again.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
                .firstOrNull { it in providers && manager.isProviderEnabled(it) }
                ?.let { manager.requestSingleUpdate(it, locationListener, Looper.getMainLooper()) }
    }

    private fun setLocation(location: Location) {
        TaltezoApp.lat = location.latitude
        TaltezoApp.lon = location.longitude
    }

    private fun locationChanged() {
        // The flag is set before delivering, so a fix that arrives while Home is not resumed waits
        // here.
        locationPending = true
        deliverLocation()
    }

    private fun deliverLocation() {
        // Home is told only while it is resumed; otherwise the flag stays set until
        // onResumeFragments.
        if (locationPending && homeFragment.isResumed) {
            locationPending = false
            homeFragment.onLocationChange()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // Fragments are resumed by now, so a position that arrived earlier reaches Home here.
        deliverLocation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // HomeFragment starts ChoosePositionActivity through this activity, so its results land
        // here.
        if (requestCode == 1 || requestCode == 2)
            // Request codes other than 1 and 2 are not forwarded to Home.
            homeFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // This skips both requests once the screen is finishing, e.g. after initView has sent a
        // logged-out user to LoginActivity.
        if (isFinishing)
            return
        HttpManager.unreadMessage(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<JsonObject>(this) {
                    override fun onSuccess(msg: String?, data: JsonObject?) {
                        // Missing data reads as 0, which clears the badges.
                        unread = data?.optInt("unread") ?: 0
                        showUnread()
                    }

                    // Failures here are silent, and the badges keep their last count.
                    override fun isShowToast(): Boolean = false
                })
        HttpManager.getUserInfo(userId)
                .defaultScheduler()
                .subscribe(object : ResultDataSubscriber<UserInfo>(this) {
                    override fun onSuccess(msg: String?, data: UserInfo?) {
                        userInfo = data
                        // Without a view, Mine is not told, and the value stays in userInfo.
                        if (mineFragment.view != null)
                            mineFragment.showUserInfo()
                    }

                    override fun isShowToast(): Boolean = false
                })
    }

    /**
     * Only fragments whose views exist can show the count.
     */
    private fun showUnread() {
        if (homeFragment.view != null)
            homeFragment.setUnRed(unread)
        if (mineFragment.view != null)
            mineFragment.setUnRed(unread)
    }

    /**
     * Location updates are removed so that a pending single update cannot call the listener, which
     * refers to this activity, after the activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }
}
