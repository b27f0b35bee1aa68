/*
 * Pairs a name with a mutable checked flag, initially unchecked.
 */
package com.taltezo.user.network.entity

data class GridItem(val name:String, var checked:Boolean=false)
