/*
 * Runs download tasks one at a time on a single background thread named "HttpDownload", and keeps
 * a shared list of the tasks it has been given. A lazily created singleton starts that thread and
 * binds a Handler to its Looper. addTask records a task and posts it to the Handler. removeTask
 * and cancelAll drop tasks from the list, cancel them and remove any post still queued. Every list
 * access locks the list itself, so findTask and hasActiveTasks can be called from other threads.
 */
package com.branefen.libnet.file.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.branefen.libnet.file.task.DownloadTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载任务
 */
public class DownloadManager {


    /**
     * Field initializers run before this body, so workerThread already exists here. It must be
     * started before getLooper is called, because the Handler is bound to that thread's Looper.
     */
    private DownloadManager() {
        workerThread.start();
        handler = new Handler(workerThread.getLooper());
    }

    public static final DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * The holder defers building the instance, and starting its thread, until getInstance is first
     * called; class loading ensures only one instance is made.
     */
    private static class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }


    private List<DownloadTask> tasks = new ArrayList<>();

    private HandlerThread workerThread = new HandlerThread("HttpDownload");
    private Handler handler;

    public void addTask(DownloadTask task) {

        {
            synchronized (tasks) {
                tasks.add(task);
            }
            // The task runs later on the worker thread, in the order it was posted.
            handler.post(task);
        }

    }

    public void removeTask(DownloadTask task) {
        {
            synchronized (tasks) {
                tasks.remove(task);
            }
            task.cancel();
            // removeCallbacks only drops a post that has not yet started running.
            handler.removeCallbacks(task);
        }
    }

    public void cancelAll() {

        {
            synchronized (tasks) {
                for (Iterator<DownloadTask> iterator = tasks.iterator();
                     iterator.hasNext(); ) {
                    final DownloadTask task = iterator.next();
                    task.cancel();
                    handler.removeCallbacks(task);
                    iterator.remove();
                }

            }
        }
    }


    public DownloadTask findTask(String key) {

        synchronized (tasks) {
            if (tasks == null || tasks.size() < 1) {
                return null;
            }
            for (DownloadTask task : tasks) {
                if (task.getKey().equals(key)) {
                    return task;
                }
            }
        }
        return null;
    }

    public boolean hasActiveTasks() {
        synchronized (tasks) {

            return !tasks.isEmpty();
        }
    }


    public interface DownloadListener {
        void onStart(DownloadTask task);

        void onProgress(DownloadTask task, int progress);

        void onFinish(DownloadTask task, boolean success);

        void onError(DownloadTask task);
    }
}
