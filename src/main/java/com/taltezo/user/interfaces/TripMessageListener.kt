/*
 * Callback contract for receiving a trip cancellation as a JSON payload.
 */
package com.taltezo.user.interfaces

import org.json.JSONObject

interface TripMessageListener {
    fun onCancel(obj: JSONObject)
}
