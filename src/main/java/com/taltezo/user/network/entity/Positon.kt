package com.taltezo.user.network.entity

import com.github.promeg.pinyinhelper.Pinyin

/**
 * Each property has a default, giving this class a no-argument constructor.
 */
data class Positon(val citycode:String="" ,
                   val code:String="",
                   val english:String ="",
                   val id:Int=0,
                   val name:String =""  ,
                   val parentId:Int=0
){
    // First letter of the name's pinyin; names starting with 重庆 always map to "C"
    val initial:String
        get() {
             // 重 has more than one reading, so a per-character lookup cannot be relied on here.
             return if (name.startsWith("重庆")) {
                "C"
            } else {
                // Needs a non-empty name; with the default "" name[0] throws.
                Pinyin.toPinyin(name[0])[0].toString()
            }
        }
}
