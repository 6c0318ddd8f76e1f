/*
 * A TextureView plays a live stream through an IjkMediaPlayer tuned for low latency, and it
 * restarts the stream when it fails to come up. play() sets the URL, calls prepareAsync and
 * schedules a prepare check 2 s later; onPrepared schedules a render check 2 s after that. The
 * first rendered frame, reported through onInfo, sets rendering. If either check finds its flag
 * still false while the view is not stopped, it calls stop() and then play(currentUrl), which
 * starts the cycle again. The Surface comes from the TextureView listener and is handed to the
 * player when the texture appears and again after each reset. The checks are posted through the
 * view, so they run on the UI thread.
 */
package com.branefen.aicar.live

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

class LivePlayerView(
    context: Context,
    private val useTcp: Boolean,
    private val muteAudio: Boolean,
    private val listener: PlayerListener
) : TextureView(context) {

    /**
     * True from stop() until the next play(). play() uses it to decide whether the player must be
     * reset first, and the checks do not restart while it is set.
     */
    private var stopped: Boolean = false
    /**
     * Set only on MEDIA_INFO_VIDEO_RENDERING_START and cleared in play(), so it means a frame has
     * been shown for the current attempt.
     */
    private var rendering: Boolean = false
    /**
     * Cleared in play() and set in onPrepared; checkPrepare restarts the stream while it is false.
     */
    private var prepared: Boolean = false
    private var lastFrameTime = 0L
    private var playing: Boolean = false

    /**
     * Kept so the checks can restart the same stream without involving the caller.
     */
    private var currentUrl = ""

    private val player = IjkMediaPlayer()
    private var surface: Surface? = null

    private val renderCheckTask = Runnable { checkRender() }
    private val prepareCheckTask = Runnable { checkPrepare() }
    private val stallCheckTask = Runnable { checkStall() }

    private fun scheduleRenderCheck() {
        postDelayed(renderCheckTask, 2000)
    }

    /**
     * This runs 2 s after every play(). If prepare has not finished by then, the stream is
     * restarted, and this repeats every 2 s until prepare succeeds or stop() is called. stop()
     * removes it, and checkPrepare ignores it while stopped.
     */
    private fun schedulePrepareCheck() {
        postDelayed(prepareCheckTask, 2000)
    }

    init {
        setSurfaceTextureListener(object : SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Wraps the texture in a Surface for the player; play() hands this same Surface
                // back to the player after a reset.
                surface = Surface(surfaceTexture)
                player.setSurface(surface)
            }

            override fun onSurfaceTextureSizeChanged(
                surfaceTexture: SurfaceTexture,
                width: Int,
                height: Int
            ) {
            }

            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                surface?.release()
                // Returning true tells TextureView to release the SurfaceTexture itself. The
                // Surface that wraps it is released here.
                return true
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            }
        })
        configurePlayer()
        player.setOnCompletionListener { mediaPlayer: IMediaPlayer? -> onCompletion(mediaPlayer) }
        player.setOnErrorListener { iMediaPlayer: IMediaPlayer?, what: Int, extra: Int -> onError(iMediaPlayer, what, extra) }
        player.setOnInfoListener { iMediaPlayer: IMediaPlayer?, what: Int, extra: Int -> onInfo(iMediaPlayer, what, extra) }
        player.setOnPreparedListener { iMediaPlayer: IMediaPlayer? -> onPrepared(iMediaPlayer) }
    }

    /**
     * Called from init and again in play() after a stop, so every option set here also applies to
     * each restart.
     */
    private fun configurePlayer() {
        //硬解
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec-hevc",
            1
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "analyzeduration",
            1
        ) //降低分析流的时间
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "fflags",
            "nobuffer"
        ) //减少内部缓冲
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "analyzemaxduration",
            5000
        ) //降低分析流的时间
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "flush_packets",
            1
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "probesize",
            4096
        ) //减小探测数据的大小
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "start-on-prepared",
            1
        )
        player.setOption(4, "packet-buffering", 0)
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "infbuf",
            1
        ) //如果为1，就会一直缓存，不会因为缓存太慢而丢帧
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "framedrop",
            5
        ) //如果处理不过来，允许丢弃数据帧的个数
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "fps",
            30
        ) //限制在30帧以下。
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "fast",
            1
        ) // 不按参考帧规范，允许不合规的加速技巧
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "no_delay",
            1
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_CODEC,
            "flags",
            "low_delay"
        ) // 低延迟解码
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "dns_cache_clear",
            1
        ) //清除dns缓存
        player.setOption(4, "mediacodec", 0);
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec-auto-rotate",
            0
        ) // 不开启硬解的视频自动旋转功能
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "mediacodec-handle-resolution-change",
            0
        ) // 分辨率变化时不强制重启解码器
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_CODEC,
            "skip_loop_filter",
            0
        ) // 0表示不跳过环路滤波
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "http-detect-range-support",
            0
        ) //不对http(s)请求进行range查询
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "max-buffer-size",
            1024
        ) //最大缓冲

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "min-frames",
            2
        ) //最小视频帧数

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "max_cached_duration",
            300
        ) //最大缓存的时间
        // muteAudio and useTcp are constructor values, so they stay fixed for the life of the
        // view.
        if (muteAudio) {
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "an",
                1
            ) //禁音
        }
        if (useTcp) {
            player.setOption(
                IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "rtsp_transport",
                "tcp"
            ) //rtsp使用tcp传输
        }
    }

    fun play(url: String) {
        // A call while the player is playing is ignored, so switching URLs needs stop() first.
        if (player.isPlaying) return
        println("==play $url")
        listener.onStarted()
        prepared = false
        try {
            // After stop() the player has been reset, so the surface and every option are set
            // again before the new data source.
            if (stopped) {
                player.reset()
                player.setSurface(surface)
                configurePlayer()
            }
            rendering = false
            currentUrl = url
            player.dataSource = url
            player.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopped = false
        schedulePrepareCheck()
    }

    fun stop() {
        // Removing all three tasks drops any check still waiting, so nothing restarts the stream
        // after an explicit stop.
        stopped = true
        player.stop()
        player.reset()
        playing = false
        removeCallbacks(stallCheckTask)
        removeCallbacks(renderCheckTask)
        removeCallbacks(prepareCheckTask)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playing = false
        removeCallbacks(stallCheckTask)
        removeCallbacks(renderCheckTask)
        player.release()
    }

    /**
     * Starting the render check here means a stream that prepares but shows no frame within 2 s
     * gets restarted.
     */
    private fun onPrepared(iMediaPlayer: IMediaPlayer?) {
        println("==========ijkMediaPlayer Prepared")
        prepared = true
        listener.onError()
        scheduleRenderCheck()
    }

    private fun onInfo(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        when (what) {
            // The first frame on screen is the only event that marks the stream as rendering and
            // playing.
            IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                println("ijkMediaPlayer live onInfo ——> MEDIA_INFO_VIDEO_RENDERING_START：STATE_PLAYING")
                rendering = true
                playing = true
            }

            IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE -> println("ijkMediaPlayer live 视频不能seekTo，为直播视频")
            IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED -> println("ijkMediaPlayer live 视频旋转角度：" + extra)
            IMediaPlayer.MEDIA_INFO_BUFFERING_START -> println(
                "ijkMediaPlayer live onInfo ——> MEDIA_INFO_BUFFERING_START：STATE_BUFFERING_PLAYING",
            )

            IMediaPlayer.MEDIA_INFO_BUFFERING_END -> println("ijkMediaPlayer live onInfo ——> MEDIA_INFO_BUFFERING_END： STATE_PAUSED")
            else -> if (what != 0 || extra != 0) println("ijkMediaPlayer live onInfo ——> what：" + what)
        }
        // Returning true reports every info event as handled.
        return true
    }

    private fun onError(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        println("==========ijkMediaPlayer Error")
        listener.onStatusChanged(true)
        // Returning false lets ijkplayer go on to call the completion listener, as Android's
        // MediaPlayer does, so onStatusChanged(true) is followed by onStatusChanged(false).
        return false
    }

    private fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        println("==========ijkMediaPlayer Completion")
        listener.onStatusChanged(false)
    }

    private fun checkStall() {
        try {
            // The stream restarts only when rendering has begun, more than 3000 ms have passed
            // since lastFrameTime and the view is not stopped. Otherwise, while playing,
            // resumeAfterStall runs.
            if (rendering && System.currentTimeMillis() - lastFrameTime > 3000 && !stopped) {
                println("ijkMediaPlayer live 卡住重新播放")
                stop()
                play(currentUrl)
            } else if (playing) {
                resumeAfterStall()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun resumeAfterStall() {
    }

    private fun checkRender() {
        try {
            // stop() then play() rebuilds the player with the stored URL. play() schedules a new
            // prepare check, and a successful prepare schedules a new render check, so this can
            // repeat until a frame appears.
            if (!rendering && !stopped) {
                println("ijkMediaPlayer live 未渲染重新播放")
                stop()
                play(currentUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPrepare() {
        try {
            // This runs before onPrepared has fired, so it catches streams that never open, which
            // checkRender never sees.
            if (!prepared && !stopped) {
                println("ijkMediaPlayer live 未渲染重新播放")
                stop()
                play(currentUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
