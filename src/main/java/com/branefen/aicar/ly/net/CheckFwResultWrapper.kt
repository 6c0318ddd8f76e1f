/*
 * Wraps one CheckFwResult under a data field, defaulting to an empty record.
 */
package com.branefen.aicar.ly.net

data class CheckFwResultWrapper(
    var data: CheckFwResult = CheckFwResult()
 )
