/*
 * Runs queued tasks one at a time on its own thread. Callers enqueue tasks, which are inserted at
 * the head of a shared list, and run takes one per pass from the head or tail according to mode,
 * executing it outside the lock. The list is capped by evicting and cancelling a pending task.
 * Shutdown stops the loop, cancels the running task and drops pending ones. The list, current and
 * stopped are changed only under the list's monitor.
 */
package com.branefen.libnet.file.worker;

import java.util.ArrayList;
import java.util.List;

import com.branefen.libnet.file.transfer.task.Task;
import com.branefen.libnet.file.transfer.task.TaskMatcher;

public final class TaskQueueThread extends Thread {

    private boolean stopped = false;
    private List<Task> queue = new ArrayList<>();
    private Task current = null;
    private volatile boolean waiting = false;
    /**
     * Because enqueue inserts at index 0, index 0 holds the newest task and the last index the
     * oldest; mode 0 picks an end by the parity of the queue size.
     */
    private int mode=0; //0 LIFO_FIFO 1 FIFO 2LIFO
    /**
     * With the size > maxSize check, at most 21 tasks stay pending: an enqueue at 21 evicts one,
     * then adds.
     */
    private int maxSize=20;

    public TaskQueueThread() {
        super("car.WorkThread");
    }

    public TaskQueueThread(String name) {
        super(name);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void run() {
        while (!stopped) {
            synchronized (queue) {
                // After an interrupt or a spurious wake the loop checks again, so the thread waits
                // until a task arrives or shutdown sets stopped.
                while (!stopped && queue.isEmpty()) {
                    waiting = true;
                    try {
                        queue.wait();
                    } catch (InterruptedException ignored) {
                    }
                    waiting = false;
                }
                if (!stopped) {
                    // With 4 pending, mode 0 takes index 0 (the newest); with 3 it takes the
                    // oldest, so the two ends alternate as the size drops.
                    if (mode == 0) {
                        if (queue.size() % 2 == 0) {
                            current = queue.remove(0);
                        } else {
                            current = queue.remove(queue.size()-1);
                        }
                    }else if (mode == 1) {
                        current = queue.remove(queue.size() - 1);
                    }else if (mode == 2) {
                        current = queue.remove(0);
                    }
                    queue.notify();
                }
            }
            // The task runs outside the lock so enqueue, cancelAll and anyMatch are not blocked
            // meanwhile; clearing current under the lock keeps anyMatch from matching a finished
            // task.
            if (current != null) {
                current.execute();
                synchronized (queue) {
                    current = null;
                }
            }
        }
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * The running task is only cancelled; the loop ends after its execute returns and stopped is
     * seen.
     */
    public void shutdown() {
        synchronized (queue) {
            stopped = true;
            if (current != null) {
                current.cancel();
            }
            queue.clear();
            if (waiting) {
                queue.notify();
            }
        }
    }

    public void enqueue(Task task) {
        synchronized (queue) {
            // Evicts from the end opposite to the one run takes at this size, so mode 1 drops the
            // newest pending task and mode 2 the oldest.
            if (queue.size() > maxSize) {
                Task remove = null;
                if (mode == 0) {
                    if (queue.size() % 2 == 0) {
                        remove = queue.remove(queue.size() - 1);
                    } else {
                        remove = queue.remove(0);
                    }
                }else if (mode == 1) {
                    remove = queue.remove(0);
                }else if (mode == 2) {
                    remove = queue.remove(queue.size() - 1);
                }
                remove.cancel();
            }
            queue.add(0, task);
            if (waiting) {
                queue.notify();
            }
        }
    }

    /**
     * Cancels and drops pending tasks only; the task now executing keeps running.
     */
    public void cancelAll() {
        synchronized (queue) {
            for (int i = queue.size() - 1; i >= 0; i--) {
                queue.remove(i).cancel();
            }
            if (waiting) {
                queue.notify();
            }
        }
    }

    /**
     * Checks the running task first, then pending ones from newest to oldest.
     */
    public boolean anyMatch(TaskMatcher matcher) {
        synchronized (queue) {
            if (current != null && matcher.matches(current)) {
                return true;
            }
            for (int i = 0; i < queue.size(); i++) {
                if (matcher.matches(queue.get(i))) {
                    return true;
                }
            }
            return false;
        }
    }
}
