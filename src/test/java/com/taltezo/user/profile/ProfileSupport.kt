package com.taltezo.user.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.taltezo.user.*
import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.mine.*
import com.taltezo.user.ui.trip.CreateOrderActivity
import org.json.JSONObject
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Waits for the screen this one opens next, checks its class and opens it as the user sees it. */
fun <T : Activity> Activity.follow(cls: Class<T>): T {
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(intent.toString(), cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** This finished screen hands its result to [parent], as the system does. */
fun Activity.returnTo(parent: Activity) {
    assertTrue("${javaClass.simpleName} should finish", isFinishing)
    shadowOf(parent).receiveResult(intent, shadowOf(this).resultCode, shadowOf(this).resultIntent)
}

fun tap(v: View?) = v!!.performClick()
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
fun Activity.text(id: Int) = v<TextView>(id).text.toString()
fun Activity.put(id: Int, text: String) = v<EditText>(id).setText(text)

/** Types [text] one character at a time, so input filters see each key as typed. */
fun EditText.type(text: String) = text.codePoints().forEach { append(String(Character.toChars(it))) }

fun waitToast(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

/** The view of the dialog shown under [tag], once it is on screen. */
fun FragmentActivity.dialog(tag: String): View {
    waitUntil { (supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.view != null }
    return (supportFragmentManager.findFragmentByTag(tag) as DialogFragment).view!!
}

private fun View.webView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

/** The address the screen's WebView loaded. */
fun Activity.loadedUrl(): String? = shadowOf(window.decorView.webView()).lastLoadedUrl

fun serverRoot() = System.getProperty("taltezo.baseUrl")!!.removeSuffix("api/")

fun serverUser(id: Int) = TestServer.post("api/userCenter/getUserInfoById", "userId" to id, "languageId" to 1) as JSONObject

/** The code the server texted to [phone] for SMS [type]. */
fun smsCode(phone: String, type: Int) = (TestServer.post("control/smsCode", "phone" to phone, "type" to type) as JSONObject).getString("code")

/** A special-car order placed on the server for [userId]; returns its id. */
fun placeOrder(userId: Int): Int = (TestServer.post("api/order/sendOrder", "type" to 1, "startLon" to 116.39, "startLat" to 39.90,
        "endLon" to 116.45, "endLat" to 39.95, "startName" to "天安门", "endName" to "三里屯", "rideTime" to System.currentTimeMillis(),
        "carBrandId" to 1, "userId" to userId, "dateType" to 1, "isGohere" to 0, "number" to 1, "chargeMode" to 0, "languageId" to 1)
        as JSONObject).getInt("orderId")

/** The order screen, as Home opens it for a trip from 天安门 to 三里屯. */
fun openOrderScreen(): ActivityController<CreateOrderActivity> = Robolectric.buildActivity(CreateOrderActivity::class.java,
        Intent().putExtra("startLat", 39.90).putExtra("startLon", 116.39).putExtra("endLat", 39.95).putExtra("endLon", 116.45)
                .putExtra("startName", "天安门").putExtra("endName", "三里屯").putExtra("isSpecial", true)).setup()

/** Main opened by a user who has let the app locate them. */
fun openMain(): ActivityController<MainActivity> {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** Main opened on the Mine tab; returns Main's controller and the Mine page. */
fun openMine(): Pair<ActivityController<MainActivity>, View> {
    val main = openMain()
    tap(main.get().findViewById(R.id.rb_mine))
    val mine = main.get().supportFragmentManager.fragments.first { it is MineFragment }
    waitUntil { mine.isVisible }
    return main to mine.view!!
}
