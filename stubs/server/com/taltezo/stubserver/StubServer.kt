// Replacement for the app's server (its backend cannot be had here): the JDK HTTP server, the trip push socket and the start command.
/*
 * App side: POST /api/<path>, form-encoded as ApiService sends them (order/getLabelList is a GET). Answer:
 * {"code": 0 on success, 1 when refused, "msg": "...", "data": ...}. Unknown paths: HTTP 404.
 * Pages: GET /page/agreement/<type>, GET /page/notice/<noticeId> (HTML); GET /files/taltezo-user-<version>.apk.
 *
 * Control endpoints (the driver's side, for tests and runs): POST /control/<name>, form-encoded, same envelope;
 * each but smsCode answers the order.
 *   smsCode   phone, type                      -> {"code"}: the last SMS code sent to that phone for that type
 *   accept    orderId                          3 -> 4, sets a driver for the car type (seed)   push onResponse
 *   depart    orderId                          4 -> 5                                           push onResponse
 *   arrive    orderId                          4|5 -> 6                                         push onPriceRefresh
 *   start     orderId                          6 -> 7                                           push onPriceRefresh
 *   finish    orderId, money?                  7 -> 8; money = total fare (default: special fare for
 *                                              distance and time, or the charter price set); a charter
 *                                              order then owes money - deposit                 push onPriceRefresh
 *   setPrice  orderId, money, earnestMoney?    1 -> 2 (charter): price and deposit (default 30%) push onPriceSeted
 *   cancel    orderId                          1..7 -> 11, no fee, a paid deposit refunded      push onCancel
 *   topUp     userId, money, gold              adds to the user's balance and gold; answers the user
 *   version   versions                         sets the app version the server offers
 *   pushConnected userId                       whether the user's trip push client is connected
 *   failNext  path                             the next call to api/<path> is refused (code 1), as a failed request
 * Order.state (as Order.statusStr): 1 待设置价格 (charter at creation), 2 待支付定金, 3 等待应答 (special at
 * creation, charter after the deposit), 4/5 等待接驾, 6 等待上车, 7 服务中, 8 待支付, 9 待评价, 10 已完成,
 * 11 已取消, 12 取消待支付 (special order cancelled with a fee).
 *
 * Trip push: TCP on socketPort. A client sends one line {"userId": N}; every change of that user's orders is
 * then sent as one line {"method": "<listener method>", "data": {order}}: state 1/3 onWaitingResponse,
 * 2 onPriceSeted, 4/5 onResponse, 6..10 onPriceRefresh, 11/12 onCancel.
 */
package com.taltezo.stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class StubServer private constructor(port: Int, pushPort: Int) {
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val pushServer = ServerSocket(pushPort, 50, InetAddress.getLoopbackAddress())
    private val clients = ConcurrentHashMap<Socket, Int>()
    val httpPort: Int = http.address.port
    val socketPort: Int = pushServer.localPort
    val baseUrl = "http://127.0.0.1:$httpPort/api/"
    private val state = StubState(loadSeed(), "http://127.0.0.1:$httpPort", ::push)

    init {
        http.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        http.start()
        thread(isDaemon = true, name = "stub-push") {
            while (!pushServer.isClosed) {
                val c = try { pushServer.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) {
                    try {
                        val reader = c.getInputStream().bufferedReader()
                        clients[c] = JsonParser.parseString(reader.readLine()).asJsonObject["userId"].asInt
                        while (reader.readLine() != null) Unit
                    } catch (e: Exception) {
                    } finally {
                        clients.remove(c)
                        c.close()
                    }
                }
            }
        }
    }

    fun stop() {
        http.stop(0)
        pushServer.close()
        clients.keys.forEach { it.close() }
    }

    private fun push(userId: Int, method: String, order: Order) {
        val line = gson.toJson(mapOf("method" to method, "data" to order)) + "\n"
        clients.filterValues { it == userId }.keys.forEach { c ->
            try {
                c.getOutputStream().apply { write(line.toByteArray()); flush() }
            } catch (e: Exception) {
                clients.remove(c)
                c.close()
            }
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val route = when {
            path.startsWith("/api/") -> apiRoutes[path.removePrefix("/api/")]
            path == "/control/pushConnected" -> { f, _ -> clients.containsValue(f.int("userId")) }
            path.startsWith("/control/") -> controlRoutes[path.removePrefix("/control/")]
            else -> null
        }
        when {
            route != null -> send(ex, 200, "application/json", gson.toJson(answer(ex, route)).toByteArray())
            path.startsWith("/page/") -> page(path.removePrefix("/page/"))?.let { send(ex, 200, "text/html", it.toByteArray()) }
            path == "/files/taltezo-user-${state.seed.version["versions"].asString}.apk" ->
                send(ex, 200, "application/vnd.android.package-archive", "Taltezo user app ${path.substringAfterLast('/')}".toByteArray())
            else -> null
        } ?: send(ex, 404, "text/plain", "Not Found".toByteArray())
    }

    private fun answer(ex: HttpExchange, route: Handler): Map<String, Any?> = try {
        val form = parseForm(ex.requestURI.rawQuery) + parseForm(String(ex.requestBody.readBytes(), Charsets.UTF_8))
        mapOf("code" to 0, "msg" to "成功", "data" to synchronized(state) {
            if (state.failNext.remove(ex.requestURI.path.removePrefix("/api/"))) throw Fail("服务器繁忙，请稍后重试")
            route(form, state)
        })
    } catch (e: Fail) {
        mapOf("code" to 1, "msg" to e.message)
    } catch (e: Exception) {
        e.printStackTrace()
        mapOf("code" to 2, "msg" to "服务器内部错误")
    }

    private fun parseForm(s: String?): Form = s.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        try {
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        } catch (e: IllegalArgumentException) {
            throw Fail("请求格式错误")
        }
    }

    private fun page(name: String): String? {
        val (kind, id) = name.split("/").takeIf { it.size == 2 } ?: return null
        val (title, text) = when (kind) {
            "agreement" -> state.seed.agreements[id]?.let { it.title to "<p>${it.text}</p>" + state.rules(id) }
            "notice" -> state.seed.notices.find { "${it.noticeId}" == id }?.let { it.title to "<p>${it.text}</p>" }
            else -> null
        } ?: return null
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3>$text</body></html>"
    }

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.write(body)
    }

    companion object {
        private fun loadSeed(): Seed = StubServer::class.java.getResourceAsStream("/stubserver-seed.json")!!
                .use { Gson().fromJson(InputStreamReader(it, Charsets.UTF_8), Seed::class.java) }

        @JvmStatic
        fun start(httpPort: Int = 0, socketPort: Int = 0) = StubServer(httpPort, socketPort)

        /** Start command: ports from args (http, socket), else the app's own 8080 and 8888; runs until killed. */
        @JvmStatic
        fun main(args: Array<String>) {
            val s = start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8888)
            println("Taltezo stub server: ${s.baseUrl} (trip push on 127.0.0.1:${s.socketPort})")
        }
    }
}
