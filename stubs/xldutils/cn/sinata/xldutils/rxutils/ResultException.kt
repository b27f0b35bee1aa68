// Replacement for cn.sinata.xldutils (the maker's utility library), written from the app's callers.
package cn.sinata.xldutils.rxutils

/**
 * An error with a message meant for the user; ResultDataSubscriber passes both on to onError.
 */
class ResultException(message: String?, val code: Int = -1) : RuntimeException(message)
