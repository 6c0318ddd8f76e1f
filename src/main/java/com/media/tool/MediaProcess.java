/*
 * Java side of a native media processor created for either CONVERT or THUMBNAIL work. The setters,
 * writeInput, start and stop are all native. nativeCallback is private and has no Java caller, so
 * native code reaches it. It turns thumbnail pixels into a Bitmap and posts the message to the
 * main looper, so the listener runs on the main thread.
 */
package com.media.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.media.tool.interfaces.MediaProcessListener;

public final class MediaProcess {
	private final static String TAG = "MT_MediaProcess";
	
	public static final int MSG_CONVERT_PROGRESS = 1;
	public static final int MSG_THUMBNAIL = 2;
	
	static {
		// Load failures are only logged, so the class still loads and a later native call fails
		// with UnsatisfiedLinkError.
		try {
			System.loadLibrary("ffmpeg");
        	System.loadLibrary("mediaapi");
        	System.loadLibrary("MediaToolJNI");
        } catch (Throwable e) {
            Log.e(TAG, "can't load JNI library:" + e.toString());
        }
	}

	private long mMediaProcess;
	
	private Handler mUIHandler;
	private MediaProcessListener mListener;
	
	public static final int CONVERT = 1;
	public static final int THUMBNAIL = 2;
	
	public MediaProcess(int type) {
		mMediaProcess = 0;
		// Tied to the main looper, so callbacks reach the main thread whichever thread built this
		// object.
		mUIHandler = new Handler(Looper.getMainLooper());
		
		create(type);
	}
	
	public void setListener(MediaProcessListener l) {
        synchronized (this) {
            mListener = l;
        }
    }
	
	/**
	 * The listener is read under the same lock that setListener uses, and a null listener drops
	 * the message. If Bitmap creation throws, the exception is logged and the message is still
	 * posted with a null bitmap.
	 */
	private void nativeCallback(int what,int p1,int p2, Object obj) {
		MediaProcessListener listener;
		
		synchronized (this) {
			listener = mListener;
		}
		
		if(listener == null) {
			return;
		}
		
		Bitmap bitmap = null;
		
		if(what == MSG_THUMBNAIL) {
			int [] buffer = (int[])obj;
			// p2 packs the height in the high 16 bits and the width in the low 16 bits
			int width = 0x0000FFFF & p2;
			int height = p2 >> 16;
		
			try {
				bitmap = Bitmap.createBitmap(buffer, width, height, Bitmap.Config.ARGB_8888);
				if(bitmap == null) {
					return;
				}
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
			
		}
		
		MediaProcessCallbackTask callback = new MediaProcessCallbackTask(listener, what, p1, bitmap);
		mUIHandler.post(callback);
	}
	
	public native void create(int type);
	public native void destroy();
	public native int setInputFile(String path);
	public native int setOutFile(String path);
	
	public native int setOutClip(int start, int duration);
	public native int setOutResolution(int width, int height);
	public native int setOutAudio(boolean enable, String format, int samplerate, int channels);
	
	public native int setThumbnailInfo(int interval, int count);
	
	public native int writeInput(byte[] buffer, int type, int count);
	public native int start();
	public native int stop();
	
	/**
	 * Holds the listener and values captured when the message arrived, so changing the listener
	 * afterwards does not redirect a task that is already posted.
	 */
	private static final class MediaProcessCallbackTask implements Runnable {
		private MediaProcessListener listener;
		private int what;
		private int arg1;
		private Bitmap bitmap;
		
		public MediaProcessCallbackTask(MediaProcessListener l, int w, int p, Bitmap bitmap) {
			this.listener = l;
			this.what = w;
			this.arg1 = p;
			this.bitmap = bitmap;
		}
		
		@Override
		public void run() {
			listener.MediaProcessCallback(what, arg1, bitmap);
		}
		
	}
}
