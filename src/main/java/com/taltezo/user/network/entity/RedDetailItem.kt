/*
 * Describes one entry by time, image, name and two wx strings, all empty by default.
 */
package com.taltezo.user.network.entity

data class RedDetailItem(
	val addTime: String = "",
	val headImg: String = "",
	val name: String = "",
	val wxUrl: String = "",
	val wxName: String = ""
)
