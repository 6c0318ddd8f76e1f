/*
 * Keeps firmware details in Hawk key-value storage behind a lazily built, synchronized singleton.
 * Product and version share one key as "product||version"; for example, "X1||2.0" splits back into
 * "X1" and "2.0". With nothing stored, "" splits into one element, so both getters return "".
 */
package com.branefen.aicar.live

import com.orhanobut.hawk.Hawk

class FirmwarePrefs private constructor() {
    companion object {
        private val lazyInstance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED){ FirmwarePrefs() }
        fun getInstance() = lazyInstance
    }

    /** 保存固件版本信息 */
    fun saveFirmwareVersion(product: String, fwVersion: String) {
        Hawk.put("fwProductVersion", "${product}||${fwVersion}")
    }

    /** 获取固件版本号 */
    fun getFirmwareVersion(): String {
        val s: String = Hawk.get("fwProductVersion", "")
        val a =s.split("||")
        if(a.size >= 2){
            return a[1]
        }
        return ""
    }

    /** 获取产品名 */
    fun getProductName(): String {
        val s: String = Hawk.get("fwProductVersion", "")
        val a =s.split("||")
        if(a.size >= 2){
            return a[0]
        }
        return ""
    }

    /** 保存固件下载地址 */
    fun saveDownloadUrl(downloadUrl: String) {
        Hawk.put("fwDownloadUrl", downloadUrl)
    }
    /** 获取固件下载地址 */
    fun getDownloadUrl(): String {
        // Hawk returns the default "" when this key was never saved.
        return Hawk.get("fwDownloadUrl", "")
    }
    /** 保存新固件版本号 */
    fun saveNewVersion(version: String) {
        Hawk.put("fwNewVersion", version)
    }
    /** 获取新固件版本号 */
    fun getNewVersion(): String {
        return Hawk.get("fwNewVersion", "")
    }
}
