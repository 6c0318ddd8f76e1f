/*
 * Recording thread that muxes packets from a MediaPlayer's shared queue into an MP4 file. The
 * expected order is setOutputFile, startRecord, then stopRecord. startRecord creates the muxer,
 * switches the queue to recording and starts the thread. run adds tracks from the queued configs,
 * writes polled packets until stopped is set, then releases the muxer. Because this object is the
 * Thread, startRecord can start it only once.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaRecorder extends Thread {
	private AVBufferQueue packetQueue = null;
	
	/**
	 * Written by stopRecord and read by the run loop, always under this object's lock.
	 */
	private boolean stopped = false;
	private String outputFile = null;
	private android.media.MediaMuxer muxer = null;
	/**
	 * A value of -1 means no track was added, and writePacket skips packets of that kind.
	 */
	private int audioTrack = -1;
	private int videoTrack = -1;
	private String logTag = "MT_MediaRecorder";

	public MediaRecorder(MediaPlayer player) {
		packetQueue = player.getPacketQueue();
		Log.d(logTag, "MediaRecorder mAVBufferQueue = " + packetQueue);
	}
	
	private void releaseMuxer() {
		muxer.release();
	}

	/**
	 * PTS is scaled by 1000 to get microseconds, so 40 becomes 40000. Every audio packet and every
	 * key frame is flagged as a sync frame. Example: a 207-byte audio packet is written as 200
	 * bytes starting at offset 7.
	 */
	private void writePacket(MediaPacket packet) {
		MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
		bi.offset = 0;
		bi.size = packet.size();
		bi.presentationTimeUs = packet.mPTS * 1000;
		bi.flags = (packet.isAudio() || packet.isKeyFrame()) ? MediaCodec.BUFFER_FLAG_SYNC_FRAME
				: 0;

		ByteBuffer buffer = ByteBuffer.wrap(packet.mData);

		// audio packets carry a 7 byte ADTS header that is skipped
		if (packet.isAudio() && audioTrack != -1) {
			bi.offset = 7;
			bi.size = packet.size() - 7;
			muxer.writeSampleData(audioTrack, buffer, bi);
		}

		if (packet.isVideo() && videoTrack != -1) {
			muxer.writeSampleData(videoTrack, buffer, bi);
		}
	}

	/**
	 * A track is added only when its config is queued: video is fixed at 1280x720 with SPS and PPS
	 * taken from the video config, and audio at 8000 Hz mono with csd-0 taken from a queued AAC
	 * packet. All addTrack calls must come before muxer.start.
	 */
	private void writeHeader() {
		byte[] csd0 = packetQueue.getVideoConfig();
		byte[] csd1 = packetQueue.getAudioConfig();
		byte[] aacData = packetQueue.getAacPacket();

		if (csd0 != null) {
			MediaFormat videoMediaFormat = MediaFormat.createVideoFormat(
					"video/avc", 1280, 720);
			ByteBuffer sps = utils.findSPSSize(csd0);
			ByteBuffer pps = utils.findPPSSize(csd0);
			videoMediaFormat.setByteBuffer("csd-0", sps);
			videoMediaFormat.setByteBuffer("csd-1", pps);
			videoTrack = muxer.addTrack(videoMediaFormat);
		}

		if (csd1 != null) {
			MediaFormat audioMediaFormat = MediaFormat
					.createAudioFormat("audio/mp4a-latm", 8000,
							1);
			Log.d(logTag, "writeHeader config: " + new String(csd1));
			audioMediaFormat.setByteBuffer("csd-0", utils.retriveCSDfromAACPacket(aacData));
			audioTrack = muxer.addTrack(audioMediaFormat);
		}

		if (videoTrack == -1 && audioTrack == -1) {
			Log.e(logTag, "writeHeader no audio or video config queued");
			return;
		}

		muxer.start();
		Log.d(logTag, "writeHeader mVideoTrackIndex = " + videoTrack
				+ " mAudioTrackIndex " + audioTrack);
	}

	@Override
	public void run() {
		Log.d(logTag, "MediaRecorder Thread Start");

		// The muxer is null unless startRecord created it.
		if (muxer == null)
			return;

		writeHeader();

		if (videoTrack == -1 && audioTrack == -1) {
			releaseMuxer();
			Log.d(logTag, "MediaRecorder Thread Exit");
			return;
		}

		// A null poll loops straight back, so the thread keeps spinning while the queue is empty,
		// checking the stop flag on each pass.
		while (true) {
			synchronized (this) {
				if (stopped)
					break;
			}

			MediaPacket packet = packetQueue.pollPacket();
			if (packet == null)
				continue;

			writePacket(packet);
		}

		releaseMuxer();

		Log.d(logTag, "MediaRecorder Thread Exit");
	}

	public void setOutputFile(String file) {
		// Creates the parent folders if they do not exist; the file itself is created later by the
		// muxer.
		File folder = new File(file).getParentFile();
		File path = new File(folder.toString());
		if (!path.exists())
			path.mkdirs();

		outputFile = file;
		Log.d(logTag, "setOutputFile mRecordFile = " + outputFile);
	}

	public int startRecord() {
		synchronized (this) {
			// Cleared before the thread starts, so a stale stop cannot end the new run at once.
			stopped = false;
		}

		try {
			muxer = new android.media.MediaMuxer(outputFile,
					android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			Log.e(logTag, "MediaMuxer Create Failed:" + e);
			return -1;
		}

		packetQueue.startRecording();

		start();

		Log.d(logTag, "startRecord");
		return 0;
	}

	public void stopRecord() {
		synchronized (this) {
			// Only sets the flag; the run thread leaves its loop at the next check and releases
			// the muxer itself.
			stopped = true;
		}

		packetQueue.stopRecording();
		Log.d(logTag, "stopRecord");
	}

}
