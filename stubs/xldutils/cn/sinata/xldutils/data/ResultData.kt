// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.data

/**
 * The server's envelope {"code", "msg", "data"}; code 0 is success. Covariant, so a result of
 * ResultData<X> goes to a subscriber of ResultData<X?> or ResultData<Any?>.
 */
class ResultData<out T>(val code: Int, val msg: String?, val data: T?)
