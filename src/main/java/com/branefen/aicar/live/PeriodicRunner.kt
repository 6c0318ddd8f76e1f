/*
 * Runs a callback on one background thread every 6 seconds, the first after an initial 6-second
 * wait, until stop() clears the volatile flag.
 */
package com.branefen.aicar.live

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PeriodicRunner {
    @Volatile
    private var running = false
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var callback: () -> Unit = {}

    // 每6秒执行一次回调，直到调用stop()
    fun start(callBack: () -> Unit) {
        running = true
        callback = callBack
        executor.execute {
            while (running) {
                // A stop() during this sleep still lets one more callback run.
                Thread.sleep(6000)
                callback()
            }
        }
    }

    fun stop() {
        running = false
    }
}
