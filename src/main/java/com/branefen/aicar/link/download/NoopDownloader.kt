/*
 * A downloader whose start and stop do nothing, so enqueued URLs never report events.
 */
package com.branefen.aicar.link.download

class NoopDownloader : AbstractDownloader(){

    override fun stopAll() {
    }


    override fun startDownload(url: String, fileName:String) {
    }
}
