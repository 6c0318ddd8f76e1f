/*
 * Mutable holder of five string fields, each defaulting to empty.
 */
package com.branefen.aicar.live

data class CheckFwResult(

    var proType: String = "",
    var proVer: String = "",
    var upInfo: String = "",
    var proDownAddr: String = "",
    var upDate: String = "",
)
