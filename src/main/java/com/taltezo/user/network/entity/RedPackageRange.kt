/*
 * Keeps two Range lists, commonRed and shareRed, both empty unless supplied.
 */
package com.taltezo.user.network.entity

data class RedPackageRange(
    val commonRed: List<Range> = emptyList(),
    val shareRed: List<Range> = emptyList()
)
