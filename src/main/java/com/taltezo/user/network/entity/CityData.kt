/*
 * Pairs the full city list with a list of recommended cities, both empty by default.
 */
package com.taltezo.user.network.entity

data class CityData(val cityList: List<City> = listOf(), val recommend: List<City> = listOf())
