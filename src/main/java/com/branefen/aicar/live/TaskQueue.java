/*
 * Runs submitted Runnables one at a time, in submission order, on a single background thread, and
 * starts a drain loop only when none is active.
 */
package com.branefen.aicar.live;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {
    private List<Runnable> tasks = new LinkedList<>();
    private boolean running = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public synchronized void enqueue(Runnable task) {
        tasks.add(task);
        // running is read and set under the object lock, and the loop clears it under the same
        // lock when the list is empty. A task added at that moment is therefore either taken by
        // the running loop or starts a new one.
        if (!running) {
            running = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Runnable task;
                    while (true) {
                        synchronized (TaskQueue.this) {
                            if (tasks.isEmpty()) {
                                running = false;
                                break;
                            }
                            task = tasks.remove(0);
                        }
                        if (task != null) {
                            try {
                                // Runs outside the lock so enqueue is not blocked. A
                                // RuntimeException is printed and the loop moves on to the next
                                // task.
                                task.run();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }
}
