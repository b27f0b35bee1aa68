/*
 * Holds one city; its initial is the first pinyin letter of the first character of its name.
 */
package com.taltezo.user.network.entity

import com.github.promeg.pinyinhelper.Pinyin

data class City(val cityId: Int = 0, val cityName: String = "", val citycode: String = "") {
    val initial: String get() {
        return Pinyin.toPinyin(cityName[0])[0].toString()
    }
}
