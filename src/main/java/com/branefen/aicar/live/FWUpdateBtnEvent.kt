/*
 * Mutable holder of one isShow flag, false by default.
 */
package com.branefen.aicar.live

data class FWUpdateBtnEvent(
    var isShow: Boolean = false,
)
