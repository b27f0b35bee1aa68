/*
 * Callbacks for trip waiting, response and price events, each receiving the event's JSON payload.
 */
package com.taltezo.user.interfaces

import org.json.JSONObject

interface TripStateChangedListener {
    fun onWaitingResponse(con: JSONObject)
    fun onResponse(con: JSONObject)
    fun onPriceRefresh(con: JSONObject)
    fun onPriceSeted(con: JSONObject)
}
