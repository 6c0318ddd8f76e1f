/*
 * Checks the server firmware version for the current product and passes its download URL and
 * version to the caller when it differs from the local version. A non-cancelable progress dialog
 * stays up while an IO coroutine requests network binding on the main thread and polls testNet2
 * until it succeeds or gives up. It then queries the firmware version, retrying once, and compares
 * the result with the local version. Both the failure and completion paths restore binding with
 * switchNetworkBinding(1) and dismiss the dialog.
 */
package com.branefen.aicar.ly.net

import android.app.ProgressDialog
import android.content.Context
import com.branefen.aicar.R
import com.branefen.aicar.app.AiCarApplication
import com.branefen.aicar.live.AppLogger
import com.branefen.aicar.live.WifiStatusObserver
import com.branefen.commonres.util.ToastHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object WifiBindNetWorkUtils {

    /**
     * 检查是否有更新新版本
     */
    fun checkFwVersion(context: Context, callback: (String, String) -> Unit) {
        // Not cancelable, so it only closes through the dismiss calls at the end of the coroutine.
        val progressDialog = ProgressDialog(context, R.style.CustomProgressDialog).apply {
            setCancelable(false)
            show()
        }

        GlobalScope.launch(Dispatchers.IO) {
            println("============  checkFwVersion  1")
            AppLogger.writeTaggedLog("============  checkFwVersion  start","ota")
            withContext(Dispatchers.Main) {
                println("============  checkFwVersion  changeNetWorkBind")
                AppLogger.writeTaggedLog("============  checkFwVersion  changeNetWorkBind","ota")
                // Requests binding with 1, waits one second, then tries 0 up to seven times in
                // total and moves on even if none succeed.
                WifiStatusObserver.instance.awaitNetworkBinding(1)
                delay(1000L)
                var success = WifiStatusObserver.instance.awaitNetworkBinding(0)
                var i = 0
                // Retry binding up to 6 more times
                while (i < 6 && !success){
                    success = WifiStatusObserver.instance.awaitNetworkBinding(0)
                    i++
                }
            }
            delay(400L)
            var i = 0
            // At most 60 calls with 500 ms between them, about 30 seconds; the version check runs
            // even if no call succeeded.
            var testNet2Data = AppService.instance.testNet2()
            while (true){
                AppLogger.writeTaggedLog("============  checkFwVersion  testNet2=$testNet2Data","ota")

                if(testNet2Data.isSuccess){
                    break
                }

                i++
                delay(500L)

                if(i>=60){
                    break
                }
                testNet2Data = AppService.instance.testNet2()
            }
            println("============  checkFwVersion  AiCarApplication.currentProduct${AiCarApplication.currentProduct}")
            var fwData = AppService.instance.checkFwVersion(AiCarApplication.currentProduct)
            println("============  checkFwVersion  fwData=$fwData")
            AppLogger.writeTaggedLog("============  checkFwVersion  fwData=$fwData","ota")

            // One retry after 300 ms; if that also fails, the else branch below ends the
            // coroutine.
            if (!fwData.isSuccess) {
                delay(300L)
                val newFwData = AppService.instance.checkFwVersion(AiCarApplication.currentProduct)
                fwData = newFwData
            }

            if (fwData.isSuccess) {
                val newVersion = fwData.data!!.data.yzyProVer

                val localVersion = AiCarApplication.currentVersionCode

                AppLogger.writeTaggedLog("============  checkFwVersion  Product=${AiCarApplication.currentProduct}  newVersion=$newVersion  localVersion=$localVersion","ota")

                // Dots are stripped from the local version, so local "1.2.3" matches remote "123"
                // and shows the up-to-date toast, while "124" invokes the callback.
                if(newVersion.isNotEmpty() && !newVersion.contains("null") &&  newVersion != localVersion.replace(".","")){
                    withContext(Dispatchers.Main) {
                        val url = fwData.data!!.data.yzyProDownAddr
                        // Runs on the main thread before the dialog is dismissed and binding is
                        // restored.
                        callback(url,newVersion)
                    }
                }else{
                    withContext(Dispatchers.Main) {
                        ToastHelper.showShortResId(R.string.text_already_latest)
                    }
                }
            } else {
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    ToastHelper.showShortResId(R.string.text_check_failed)
                    WifiStatusObserver.instance.switchNetworkBinding(1)
                }
                // Returns early so the final block does not dismiss the dialog or switch the
                // binding a second time.
                return@launch
            }

            withContext(Dispatchers.Main) {
                WifiStatusObserver.instance.switchNetworkBinding(1)
                progressDialog.dismiss()
            }
        }
    }

}
