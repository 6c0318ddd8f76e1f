/*
 * Ties a media extractor, an audio player and a video player together behind one playback
 * interface. setDataSource creates the extractor and registers this object as its listener, so
 * demuxed messages come back through OnExtractorMsg into writeExtractorData. That method routes
 * config, audio and video data to the players and copies them into packetQueue, which a
 * MediaRecorder reads from the same instance. start brings up audio, then video, then the
 * extractor; stop stops each one and clears its reference. Duration, end-of-file and seek state
 * are kept here, and duration and start time are reported through the info listener.
 */
package com.media.tool;

import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.ExtractorListener;
import com.media.tool.interfaces.OnBufferListener;
import com.media.tool.interfaces.OnInfoListener;
import com.media.tool.interfaces.VideoLocationListener;

import java.nio.ByteBuffer;

public class MediaPlayer implements ExtractorListener
{
	private static String logTag = "MT_MediaPlayer";

	// Meesage Defination
	public static final int MEDIAPLAYER_BUFFERING_START = 0;
	public static final int MEDIAPLAYER_BUFFERING_END = 1;
	public static final int MEDIA_DURATION_UPDATE = 1000;
	public static final int MEDIA_START_TIME_UPDATE = 1001;

	private MediaExtractor extractor = null;
	private VideoPlayer videoPlayer = null;
	private AudioPlayer audioPlayer = null;

	/**
	 * Used by setDataSource when it is given a null path.
	 */
	private String defaultUrl = "cb://localhost";
	private int duration = 0;
	/**
	 * Set from the first byte of an end-of-file message and reset to 0 by seekTo.
	 */
	private int endOfFile = 0;
	/**
	 * Stays -1 until the first seek; getCurrentPosition returns it when neither player reports a
	 * position.
	 */
	private int seekPosition = -1;

	private OnInfoListener infoListener = null;
	private VideoLocationListener locationListener = null;

	// For Meida Recorder, RecorderThread Could work with Media Player
	private AVBufferQueue packetQueue = new AVBufferQueue();
	/**
	 * Grows by the full array length of each video packet, not by the len argument, and is never
	 * reset here except through setPacketDataSize.
	 */
	private long packetDataSize = 0;
	
	/**
	 * When 1, writeRawData sends every buffer to the extractor, whatever its first byte.
	 */
	private int liveStreaming = 0;

	/**
	 * Package-private so that MediaRecorder can read the same queue this player fills.
	 */
	AVBufferQueue getPacketQueue() {
		return packetQueue;
	}

	public MediaPlayer(Surface surface)
	{
		audioPlayer = new AudioPlayer();
		videoPlayer = new VideoPlayer(surface, audioPlayer);
	}

	/**
	 * seekTo calls this right after extractor.seek, so the extractor is flushed before the two
	 * players.
	 */
	public void flush() {
		if (extractor != null) {
			extractor.flush();
		}

		if (audioPlayer != null)
			audioPlayer.flush();

		if (videoPlayer != null)
			videoPlayer.flush();
	}

	/**
	 * The audio position wins; the video player is asked only when audio reports -1 or is absent.
	 * Example: duration 60000 and audio at 61000 returns 60000, while -1 from both players returns
	 * seekPosition.
	 */
	public int getCurrentPosition() {
		int currtime = 0;

		currtime = (audioPlayer != null) ? audioPlayer.getCurrentPosition() : -1;
		if (currtime == -1 && videoPlayer != null)
			currtime = videoPlayer.getCurrentPosition();

		if (currtime > duration)
			currtime = duration;

		if (currtime == -1)
			currtime = seekPosition;

		return currtime;
	}

	public int getDuration() {
		return duration;
	}

	public long getPacketDataSize() {
		return packetDataSize;
	}
	
	/**
	 * A result of 0 from the audio player is taken to mean none, so the video player's value is
	 * used instead.
	 */
	public int getPastDurationFromLastPlayback() {
		int pastDuration = 0;
		pastDuration = audioPlayer.getPastDuration();
		if (pastDuration == 0)
			pastDuration = videoPlayer.getPastDuration();
		return pastDuration;
	}

	public int getVideoShowNumber() {
		return videoPlayer.getVideoShowNumber();
	}

	public int isEOF() {
		return endOfFile;
	}

	/**
	 * When an audio player exists, its state alone decides, even if video is in another state.
	 */
	public boolean isPlaying() {
		if (audioPlayer != null)
			return audioPlayer.isPlaying();
		else if (videoPlayer != null)
			return videoPlayer.isPlaying();
		else
			return false;
	}

	public int mute(int en) {
		if (audioPlayer != null)
			audioPlayer.setMute(en);
		return 0;
	}

	public int pause() {
		if (audioPlayer != null)
			audioPlayer.pause();
		if (videoPlayer != null)
			videoPlayer.pause();
		return 0;
	}

	public int resume() {
		if (audioPlayer != null)
			audioPlayer.resume();
		if (videoPlayer != null)
			videoPlayer.resume();
		return 0;
	}

	/**
	 * A paused player is resumed first and the EOF flag is cleared. Example: duration 10000 and a
	 * request of 9500 seeks to 8000; with duration 1500, a request of 1400 stays 1400.
	 */
	public int seekTo(int seekposition) {
		if (!isPlaying())
			resume();
		endOfFile = 0;

		// keep the seek target at least 2 seconds before the end
		if (duration >= 2000)
			seekPosition = Math.min(seekposition, duration - 2000);
		else
			seekPosition = seekposition;

		if (extractor != null)
			extractor.seek(seekPosition);

		flush();

		return 0;
	}
	
	public void setAudioMute(int mute){
		audioPlayer.setMute(mute);
	}

	public void setBufferingListener(OnBufferListener listener) {
		audioPlayer.setBufferingListener(listener);
	}

	public int setDataSource(String filepath) {
		String playUrl;

		if (null == filepath)
			playUrl = defaultUrl;
		else
			playUrl = filepath;

		extractor = new MediaExtractor(playUrl);
		extractor.setListener(this);

		Log.d(logTag, "setDataSource url=" + playUrl);
		
		// read the GPS track of local MP4 files in the background
		if (playUrl.endsWith(".mp4") && !playUrl.startsWith("http://")) {
			final String path = playUrl;
			// The thread reads locationListener when it finishes, so a listener set after that
			// point never gets this file's GPS data.
			new Thread() {
				@Override
				public void run() {
					Log.d(logTag, "Current File name = " + path);
					byte[] data = GPSData.findMP4GPSData(path);
					if (locationListener != null && data != null) {
						locationListener.onVideoLocationDataBuffer(ByteBuffer
								.wrap(data));
					}
				}
			}.start();
		}

		if (playUrl.startsWith("p2p://"))
			audioPlayer.setLiveStreamingFlag();
		return 0;
	}

	public void setFastMode(boolean mode) {
		if (videoPlayer != null)
			videoPlayer.setFastMode(mode);
	}

	public int setInfoListener(OnInfoListener listener) {
		infoListener = listener;
		return 0;
	}

	/**
	 * Sets both this object's raw-data routing flag and the audio player's flag, and returns the
	 * audio player's result.
	 */
	public int setLiveStreamingFlag() {
		liveStreaming = 1;
		return audioPlayer.setLiveStreamingFlag();
	}

	public void setLocationListener(VideoLocationListener listener) {
		locationListener = listener;
		if (videoPlayer != null)
			videoPlayer.setLocationListener(listener);
	}

	public void setPacketDataSize(long size) {
		packetDataSize = size;
	}

	public void setVideoResolution(int width, int height) {
		if (videoPlayer != null) {
			videoPlayer.setVideoResolution(width, height);
		}
	}

	/**
	 * If a component fails to start, this returns -1 at once and leaves the components started
	 * before it running.
	 */
	public int start() {
		if (audioPlayer != null) {
			if (audioPlayer.start() != 0) {
				Log.e(logTag, "AudioPlayer Start Failed");
				return -1;
			}
		}

		if (videoPlayer != null) {
			if (0 != videoPlayer.start()) {
				Log.e(logTag, "VideoPlayer Start Failed");
				return -1;
			}
		}

		if (extractor != null && (extractor.start() != 0)) {
			Log.e(logTag, "MediaExtractor Start Failed");
			return -1;
		}

		return 0;
	}

	/**
	 * Each stop failure is only logged; the remaining components are still stopped and the result
	 * is always 0.
	 */
	public int stop() {
		if (audioPlayer != null) {
			int ret = audioPlayer.stop();
			if (ret != 0)
				Log.e(logTag, "AudioPlayer stop Failed");
			audioPlayer = null;
		}

		if (extractor != null) {
			int ret = extractor.stop();
			if (ret != 0)
				Log.e(logTag, "MediaExtractor stop Failed");
			extractor = null;
		}

		if (videoPlayer != null) {
			int ret = videoPlayer.stop();
			if (ret != 0)
				Log.e(logTag, "VideoPlayer stop Failed");
			videoPlayer = null;
		}

		return 0;
	}

	/**
	 * Config messages (100000 audio, 100001 video) and packets (1 audio, 2 video) go to the
	 * matching player and into packetQueue, with 0 or 1 marking audio or video. Type 3 goes only
	 * to the video player. Any unknown type is logged as an error.
	 */
	public void writeExtractorData(int type, byte[] data, int len) {
		switch (type) {
		case 100000: {
			Log.d(logTag, "MediaExtractor Audio STATUS_CONFIG coming size :"
					+ data.length);
			if (audioPlayer != null) {
				audioPlayer.setConfig(data);
				packetQueue.setAudioConfig(data);
			}
		}
			break;

		case 100001: {
			Log.d(logTag, "MediaExtractor Video STATUS_CONFIG coming size :"
					+ data.length);
			if (videoPlayer != null) {
				videoPlayer.setConfig(data);
				packetQueue.setVideoConfig(data);
			}
		}
			break;

		// audio packet
		case 1:
			if (audioPlayer != null) {
				audioPlayer.writeData(data, len);
				packetQueue.addPacket(data, len, 0);
			}
			break;
			
		case 3:
			if (videoPlayer != null) {
				videoPlayer.writeExtraData(data, len);
			}
			break;
			
		// video packet
		case 2:
			if (videoPlayer != null) {
				videoPlayer.writeVideoData(data, len);
				packetDataSize += data.length;
				packetQueue.addPacket(data, len, 1);
			}
			break;
			
		case 100002: {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			// A null byte order makes getInt read little-endian: for example, bytes 10 27 00 00
			// give 10000.
			buffer.order(null);
			duration = buffer.getInt();
			Log.d(logTag, "MediaPlayer mDurationSeconds:" + duration);
			if (infoListener != null)
				infoListener.onInfo(this, MEDIA_DURATION_UPDATE, duration, 0);
		}
			break;
			
		case 100003:
			// Only the first byte of the message is kept.
			endOfFile = data[0];
			Log.d(logTag, "End of File Reach: " + endOfFile);
			break;
		
		case 100004: {
			ByteBuffer buffer = ByteBuffer.wrap(data);
			buffer.order(null);
			int startTime = buffer.getInt();
			Log.d(logTag, "Stream Start Absolute time is: " + startTime);
			if (infoListener != null)
				infoListener.onInfo(this, MEDIA_START_TIME_UPDATE, startTime, 0);
		}
			break;

		default:
			Log.e(logTag, "MediaExtractor Error Happen:" + type);
			break;
		}
	}

	/**
	 * Copies the remaining bytes out of the buffer. Data that starts with a 0x47 byte, or any data
	 * in live mode, goes to the extractor and returns its result. Anything else goes straight to
	 * the video player with length 0, and the method returns -1.
	 */
	public int writeRawData(ByteBuffer data) {
		int ret = -1;
		if (data == null)
			return ret;

		byte[] buf = new byte[data.remaining()];
		data.get(buf);
		
		if (buf[0] == 71 || liveStreaming == 1) // MPEG TS Data (0x47 sync byte)
		{
			if (extractor != null)
				ret = extractor.writeBuffer(buf);
		} else if (videoPlayer != null) {
			videoPlayer.writeVideoData(buf, 0);
		}
		return ret;
	}

	/**
	 * The extractor calls back here for every message, and it is handled the same way as a direct
	 * writeExtractorData call.
	 */
	@Override
	public void OnExtractorMsg(int what, byte[] data, int len) {
		writeExtractorData(what, data, len);
	}
}
