package com.taltezo.user.network

import android.os.Handler
import android.os.Looper
import com.taltezo.user.interfaces.TripMessageListener
import com.taltezo.user.interfaces.TripStateChangedListener
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * The trip push: one TCP connection to Apis.SOCKET_SERVER:SOCKET_PORT. It sends {"userId":N} as
 * its first line, then reads one {"method", "data"} object a line and hands data to the
 * registered listeners on the main thread. A lost connection is not re-opened.
 */
object TripSocket {
    private val listeners = CopyOnWriteArrayList<Any>()
    @Volatile
    private var socket: Socket? = null

    fun connect(userId: Int) {
        disconnect()
        val s = Socket()
        socket = s
        thread(isDaemon = true, name = "TripSocket") {
            try {
                s.connect(InetSocketAddress(Apis.SOCKET_SERVER, Apis.SOCKET_PORT))
                s.getOutputStream().apply { write("{\"userId\":$userId}\n".toByteArray()); flush() }
                s.getInputStream().bufferedReader().forEachLine { line ->
                    val msg = try { JSONObject(line) } catch (e: Exception) { return@forEachLine }
                    val data = msg.optJSONObject("data") ?: JSONObject()
                    Handler(Looper.getMainLooper()).post { dispatch(msg.optString("method"), data) }
                }
            } catch (e: Exception) {
                // unreachable server or closed by disconnect()
            } finally {
                s.close()
            }
        }
    }

    fun disconnect() {
        socket?.close()
        socket = null
    }

    fun addListener(listener: Any) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: Any) {
        listeners.remove(listener)
    }

    private fun dispatch(method: String, data: JSONObject) = listeners.forEach {
        if (it is TripStateChangedListener) when (method) {
            "onWaitingResponse" -> it.onWaitingResponse(data)
            "onResponse" -> it.onResponse(data)
            "onPriceRefresh" -> it.onPriceRefresh(data)
            "onPriceSeted" -> it.onPriceSeted(data)
        }
        if (it is TripMessageListener && method == "onCancel") it.onCancel(data)
    }
}
