package com.taltezo.user.booking

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.taltezo.user.R
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.trip.ChoosePositionActivity
import com.taltezo.user.ui.trip.CreateOrderActivity
import com.taltezo.user.ui.trip.TripActivity
import com.taltezo.user.texts
import com.taltezo.user.visibleTexts
import com.taltezo.user.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

fun <V : View> Activity.v(id: Int): V = findViewById<V>(id)!!
fun <V : View> View.v(id: Int): V = findViewById<V>(id)!!
fun Activity.text(id: Int) = v<TextView>(id).text.toString()

/** Home with the saved user; with [at], location is allowed and the device was last seen there. */
fun home(at: Pair<Double, Double>? = null): MainActivity {
    if (at != null) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = at.first; longitude = at.second; time = 1 })
    }
    // Without the permission Home asks for it; that request is not what the tests follow.
    return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(it).clearNextStartedActivities() }
}

/** The texts shown under [root] once the screen has drawn. */
fun shown(root: View): List<String> {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    return visibleTexts(root)
}

/** The row of a list under [root] showing [text], once the screen has drawn; null if none. */
fun row(root: View, text: String): View? {
    shown(root)
    return find(root, text, false)
}

private fun find(v: View, text: String, inList: Boolean): View? = when {
    v.visibility != View.VISIBLE -> null
    inList && v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text, inList || v is RecyclerView) }
    else -> null
}

/** Taps the row showing [text] where the user would: the nearest view that takes the click. */
fun tap(root: View, text: String) {
    generateSequence(row(root, text) ?: error("no $text in ${visibleTexts(root)}")) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
}

/** The dialog shown under [tag], once it is up. */
fun dialog(a: AppCompatActivity, tag: String): View {
    waitUntil { (a.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
    return (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
}

/** Taps [field] on Home and opens the address screen it starts. */
fun openAddress(main: MainActivity, field: Int): ChoosePositionActivity {
    main.v<View>(field).performClick()
    val req = shadowOf(main).nextStartedActivityForResult
    return Robolectric.buildActivity(ChoosePositionActivity::class.java, req.intent).setup().get()
}

/** Searches [keyword] on the address screen, chooses [place] and hands the result back to [caller]. */
fun choose(screen: ChoosePositionActivity, caller: Activity, keyword: String, place: String) {
    screen.v<EditText>(R.id.et_search).setText(keyword)
    waitUntil { row(screen.v(R.id.lv_position), place) != null }
    tap(screen.v(R.id.lv_position), place)
    assertTrue(screen.isFinishing)
    shadowOf(caller).receiveResult(screen.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
}

/** Home with the map on the Palace Museum, destination 国贸商城: the order screen it opens. */
fun orderScreen(main: MainActivity = home(39.916345 to 116.397155)): CreateOrderActivity {
    waitUntil { main.text(R.id.tv_start) == "故宫博物院" }
    choose(openAddress(main, R.id.tv_end), main, "国贸", "国贸商城")
    val order = Robolectric.buildActivity(CreateOrderActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    waitUntil { row(order.v(R.id.lv_type), "商务型") != null }
    return order
}

/** The trip screen [from] went on to, showing [status] for the new order; returns the order's id. */
fun landsOnTrip(from: Activity, status: String): Int {
    waitUntil { shadowOf(from).peekNextStartedActivity()?.component?.className == TripActivity::class.java.name }
    val intent = shadowOf(from).nextStartedActivity
    val trip = Robolectric.buildActivity(TripActivity::class.java, intent).setup().get()
    waitUntil { trip.texts().contains(status) }
    assertTrue(from.isFinishing)
    return intent.getIntExtra("id", 0).also { assertTrue(it > 0) }
}

fun assertToast(text: String) = assertEquals(text, ShadowToast.getTextOfLatestToast())
