/*
 * Places one packet at a latitude and longitude, with owner details, ids and a type.
 */
package com.taltezo.user.network.entity

data class RedPackage(
	val lat: Double = 0.0,
	val lon: Double = 0.0,
	val headImg: String = "",
	val name: String = "",
	val redpacketId: Int = 0,
	val userId: Int = 0,
	val type :Int = 0
)
