/*
 * Plain string record of one upgrade entry, with every field defaulting to an empty string.
 */
package com.branefen.aicar.ly.net

data class CheckFwResult(
    var yzyProType: String = "",  //看护程序类型01 02 ....
    var yzyProVer: String = "",  //看护程序类型升级，软件的版本
    var yzyUpInfo: String = "",    //看护程序类型升级，升级信息
    var yzyProDownAddr: String = "",  //看护程序类型升级，软件件下载地址
    var yzyUpDate: String = ""   //看护程序类型升级，升级日期
)
