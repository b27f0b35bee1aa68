package com.taltezo.user

import com.taltezo.user.ui.MainActivity
import com.taltezo.user.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start of the app, as the README's start command runs it: Robolectric stands in for the host,
 * the server replacement runs on this machine, and the launcher opens and shows the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : AppTest() {
    @Test
    fun launcherReachesLoginScreen() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val texts = login.texts()
        println("Screen reached: ${login.javaClass.simpleName}")
        texts.forEach { println("  $it") }
        assertTrue(texts.toString(), texts.contains("获取验证码"))
    }

    @Test
    fun savedUserStaysOnMain() {
        TestServer.newUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { main.texts().contains("首页") }
        assertTrue(!main.isFinishing && shadowOf(main).nextStartedActivity?.component?.className != LoginActivity::class.java.name)
    }
}
