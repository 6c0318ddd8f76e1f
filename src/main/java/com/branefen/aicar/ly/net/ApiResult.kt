/*
 * Holds one request outcome; isSuccess holds only when resultCode is 0.
 */
package com.branefen.aicar.ly.net

data class ApiResult<T>(
    var resultCode: Int = -1,
    var status: String = "",
    var errorMsg: String = "",
    var errorMsgTrnId: Int = -1,
    var data: T? = null,
    var bodyString:String = ""
) {
    val isSuccess get() = resultCode == 0
}
