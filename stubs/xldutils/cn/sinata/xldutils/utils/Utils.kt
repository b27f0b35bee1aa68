// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.utils

import android.content.Context
import android.content.res.Resources
import android.support.v4.app.Fragment
import android.widget.Toast
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Context.myToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Toasts through the fragment's activity; nothing is shown once the fragment has left it.
 */
fun Fragment.myToast(msg: String) {
    context?.myToast(msg)
}

/**
 * Formats epoch milliseconds in local time; the default pattern is the one the server reads,
 * e.g. "2024-05-01 08:30".
 */
fun Long.toTime(format: String = "yyyy-MM-dd HH:mm"): String =
        SimpleDateFormat(format, Locale.CHINA).format(Date(this))

/**
 * The call form of Long.toTime(format).
 */
@JvmName("formatTime")
fun toTime(time: Long, format: String): String = time.toTime(format)

/**
 * Reads a local time written in format back into epoch milliseconds.
 */
fun parserTime(time: String, format: String): Long =
        SimpleDateFormat(format, Locale.CHINA).parse(time)?.time ?: 0L

private fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }

/**
 * The value under key as text; "" when it is missing or null.
 */
fun JsonObject.optString(key: String): String {
    val element = value(key) ?: return ""
    return if (element.isJsonPrimitive) element.asString else element.toString()
}

/**
 * The value under key as a number; 0 when it is missing, null or not a number.
 */
fun JsonObject.optInt(key: String): Int =
        value(key)?.takeIf { it.isJsonPrimitive }?.asString?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() } ?: 0

/**
 * The value under key as a number; 0.0 when it is missing, null or not a number.
 */
fun JsonObject.optDouble(key: String): Double =
        value(key)?.takeIf { it.isJsonPrimitive }?.asString?.toDoubleOrNull() ?: 0.0

/**
 * A mainland mobile number: 11 digits starting with 1.
 */
fun String.isValidPhone(): Boolean = matches(Regex("1\\d{10}"))

/**
 * A mainland resident ID number: 18 characters whose last one matches the check digit of the
 * first 17 (X for 10), or the older 15-digit form.
 */
fun String.isValidIdCard(): Boolean {
    if (matches(Regex("\\d{15}"))) return true
    if (!matches(Regex("\\d{17}[\\dXx]"))) return false
    val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    val sum = (0 until 17).sumOf { (this[it] - '0') * weights[it] }
    return "10X98765432"[sum % 11] == this[17].uppercaseChar()
}

/**
 * The MD5 digest of the UTF-8 text as 32 lower-case hex digits.
 */
fun String.md5(): String =
        MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

/**
 * The phone number with its middle four digits masked, e.g. 138****1234.
 */
fun String?.hidePhone(): String {
    if (this == null) return ""
    if (length < 7) return this
    return substring(0, 3) + "****" + substring(length - 4)
}

/**
 * The width of the screen in pixels.
 */
fun Fragment.screenWidth(): Int = (context?.resources ?: Resources.getSystem()).displayMetrics.widthPixels
