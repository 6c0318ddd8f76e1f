/*
 * Runs submitted OperTask objects one at a time, in submission order, on a dedicated background
 * thread. The constructor starts the thread and binds a handler to its looper; submit wraps each
 * task in a message, and the handler callback unwraps it, runs it and logs how long it took. quit
 * drops queued tasks and stops the looper.
 */
package com.alipay.mobile.beehive.imagebase.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alipay.mobile.beehive.imagebase.utils.LogUtils;
import com.alipay.mobile.framework.handler.PausableHandler;

/**
 * 操作管道，在独立线程上按提交顺序执行 OperTask
 */
public class OperPipeLine {
    private static final String TAG = "OperPipeLine";

    private static final int OPER_RUN = 1000;

    private HandlerThread mRunnableThread;

    private Handler mHandler;

    public OperPipeLine() {
        mRunnableThread = new HandlerThread("oper-pipeline");
        mRunnableThread.start();

        mHandler = new PausableHandler(mRunnableThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages with another what code or a non-OperTask obj are skipped but still
                // reported as handled.
                if (msg.what == OPER_RUN && msg.obj != null) {
                    if (msg.obj instanceof OperTask) {
                        OperTask operTask = (OperTask)msg.obj;
                        LogUtils.d(TAG, "run, task=" + operTask);
                        long start = System.currentTimeMillis();
                        operTask.run();
                        LogUtils.d(TAG, "run, task finished, taskes " + (System.currentTimeMillis() - start) + " ms");
                    }
                }

                return true;
            }
        });
    }

    public void submit(OperTask task) {
        // Null or invalid tasks are rejected here, so the callback only sees tasks that passed
        // isValid when submitted.
        if (task != null && task.isValid()) {
            Message msg = mHandler.obtainMessage();
            msg.what = OPER_RUN;
            msg.obj = task;
            mHandler.sendMessage(msg);
        } else {
            LogUtils.e(TAG, "submit, task is null or invalid, task=" + task);
        }
    }

    public void quit() {
        if (mHandler != null) {
            // Tasks still queued are discarded; a task already running is not interrupted and
            // finishes.
            mHandler.removeMessages(OPER_RUN);
        }

        if (mRunnableThread != null ) {
            mRunnableThread.quit();
        }
    }
}
