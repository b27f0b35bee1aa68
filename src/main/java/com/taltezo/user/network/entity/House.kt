/*
 * Holds one house listing; its state code picks a matching label and color resource.
 */
package com.taltezo.user.network.entity

import com.taltezo.user.R

data class House(
    val coverImg:String = "",
    val houseId:Int = 0,
    val companyId:Int = 0,
    val name:String="",
    val houseName: String = "",
    val companyName: String = "",
    val price:Double = 0.0,
    val region:String = "",
    val state:Int = 0
    ){
    /**
     * Any state other than 1 or 2, including default 0, gets the last label.
     */
    fun getStatusStr():String{
        return if(state == 1){
            "在售"
        }else if(state == 2){
            "待售"
        }else{
            "停售"
        }
    }
    /**
     * Returns a resource id, not a resolved color.
     */
    fun getStatusBgColor():Int{
        return if(state == 1){
            R.color.colorPrimary
        }else if(state == 2){
            R.color.colorOrangeRed
        }else{
            R.color.disableColor
        }
    }
}
