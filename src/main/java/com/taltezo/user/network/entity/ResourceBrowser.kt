/*
 * Holds browse counts for one house or goods item, defaulting to zero.
 */
package com.taltezo.user.network.entity

data class ResourceBrowser(val browseNum : Int = 0, val browseRen : Int = 0, val houseId : Int = 0, val goodsId : Int = 0, val name: String = "")
