/*
 * Groups a bind time, upHeadImg, upPhone and a DownRelation list, all defaulting to empty.
 */
package com.taltezo.user.network.entity

data class MyRelation(

    val bindTime:String ="",
    val downList:List<DownRelation> =  emptyList(),
    val upHeadImg:String="",
    val upPhone:String =""
)
