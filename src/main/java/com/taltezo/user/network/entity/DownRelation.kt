package com.taltezo.user.network.entity

/**
 * 下级关系
 */
data class DownRelation(val bindTime: String = "", val downHeadImg: String = "", val downPhone: String = "")
