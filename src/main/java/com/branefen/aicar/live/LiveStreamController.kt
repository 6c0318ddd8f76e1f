/*
 * Adapts LivePlayerView to the VideoPlayer interface. initView creates the view once and adds it
 * to the given parent. play and stop forward through a weak reference, so they do nothing once the
 * view has been collected or destroy() has cleared the reference. Audio is never muted here.
 */
package com.branefen.aicar.live

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.lang.ref.WeakReference

class LiveStreamController(private val useTcp: Boolean = true) : VideoPlayer {
    private var playerRef: WeakReference<LivePlayerView>? = null

    override fun initView(viewGroup: ViewGroup, event: PlayerListener) {
        // If initView is called again before destroy(), obtainView returns null, and a white
        // "player view = null" TextView is added instead.
        var playerView = obtainView(viewGroup.context, false, event)
        if (playerView == null) {
            val textView = TextView(viewGroup.context)
            textView.text = "player view = null"
            textView.setTextColor(Color.WHITE)
            playerView = textView
        }
        viewGroup.addView(playerView)
    }

    override fun play(url: String) {
        println("===========liveStreamPlay")
        playerRef?.get()?.play(url)
    }

    override fun stop() {
        println("===========liveStreamStop")
        playerRef?.get()?.stop()
    }

    // 播放器视图只创建一次，已创建过时返回null
    private fun obtainView(context: Context, isMute: Boolean, listener: PlayerListener): View? {
        var s: LivePlayerView? = null
        if (playerRef == null) {
            s = LivePlayerView(context, useTcp, isMute, listener)
            playerRef = WeakReference<LivePlayerView>(s)
        }
        return s
    }

    override fun destroy() {
        // Once the reference is cleared, the next initView builds a fresh player view.
        playerRef = null
    }
}
