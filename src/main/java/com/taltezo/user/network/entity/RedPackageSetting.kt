/*
 * Bundles three setting objects, each built with its no-argument constructor by default.
 */
package com.taltezo.user.network.entity

data class RedPackageSetting(
    val commonRed: CommonRed = CommonRed(),
    val exclusiveRed: ExclusiveRed = ExclusiveRed(),
    val shareRed: ShareRed = ShareRed()
)
