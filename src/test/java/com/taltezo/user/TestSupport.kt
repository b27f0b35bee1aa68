package com.taltezo.user

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.sinata.xldutils.utils.SPUtils
import com.taltezo.stubserver.StubServer
import org.json.JSONObject
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Starts the server replacement once per JVM and points the app at it (before `Apis` is first read). */
object TestServer {
    fun ensure() {
        if (System.getProperty("taltezo.baseUrl") != null) return
        val server = StubServer.start()
        System.setProperty("taltezo.baseUrl", server.baseUrl)
        System.setProperty("taltezo.socketHost", "127.0.0.1")
        System.setProperty("taltezo.socketPort", server.socketPort.toString())
    }

    private fun root() = System.getProperty("taltezo.baseUrl")!!.removeSuffix("api/")

    /** Posts a form to the server (an `api/…` or `control/…` path) and returns the envelope's `data`. */
    fun post(path: String, vararg form: Pair<String, Any?>): Any? {
        val conn = URL(root() + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { out ->
            out.write(form.filter { it.second != null }
                .joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
                .toByteArray())
        }
        val body = JSONObject(conn.inputStream.bufferedReader().readText())
        check(body.getInt("code") == 0) { "$path: ${body.optString("msg")}" }
        return body.opt("data")
    }

    private var phones = 13900000000L

    /** A new user, logged in by SMS code on the server and saved as LoginActivity saves it; returns its id. */
    fun newUser(balance: Double = 0.0, gold: Int = 0): Int {
        val phone = (phones++).toString()
        post("api/sms/getSmsCode", "type" to 1, "phone" to phone, "languageId" to 1)
        val code = (post("control/smsCode", "phone" to phone, "type" to 1) as JSONObject).getString("code")
        post("api/sms/validateSms", "type" to 1, "phone" to phone, "code" to code, "languageId" to 1)
        val user = post("api/user/userLogin", "type" to 1, "phone" to phone, "languageId" to 1) as JSONObject
        val id = user.getInt("userId")
        if (balance > 0 || gold > 0) post("control/topUp", "userId" to id, "money" to balance, "gold" to gold)
        SPUtils.instance().put("userId", id).put("userPhone", phone).apply()
        return id
    }

    /** Waits until the server has the user's trip push connection (the app opens it in the background). */
    fun awaitPush(userId: Int) = waitUntil { post("control/pushConnected", "userId" to userId) == true }
}

/** Runs the main looper until [cond] holds, letting background network calls finish. */
fun waitUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
        Thread.sleep(20)
    }
}

/** The texts of the visible TextViews under [view], in layout order. */
fun visibleTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = visibleTexts(window.decorView)

/** The server refuses the next load of [list] (api/[path]); scrolls to its end, and once more after the refusal. */
fun loadMoreAfterAFailure(list: RecyclerView, path: String) {
    TestServer.post("control/failNext", "path" to path)
    ShadowToast.reset()
    list.scrollBy(0, 100000)
    waitUntil { ShadowToast.getTextOfLatestToast() == "服务器繁忙，请稍后重试" }
    list.scrollBy(0, -100)
    list.scrollBy(0, 100000)
}

/** Base of the app's tests: the server replacement runs and the app points at it. */
abstract class AppTest {
    @Before
    fun startServer() = TestServer.ensure()
}
