/*
 * Holds a set of listeners and delivers an event to each one on a Handler's thread through
 * postCall. Dispatch runs under the list's own lock. Because that lock is reentrant, only calls a
 * listener makes during dispatch see the dispatching flag. Those add, remove and clear calls leave
 * the live list alone and record requests in the pending lists and the clear flag. flushPending
 * applies them after the loop, so the iterator in postCall never sees the list change. Calls from
 * other threads simply wait for the lock.
 */
package com.media.tool.interfaces;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;

public class CallbackList<C> implements Iterable<C> {
    private LinkedList<C> callbacks = new LinkedList();
    /**
     * Set by clear during dispatch; flushPending then empties the list and drops every pending add
     * and removal.
     */
    private boolean clearRequested;
    private boolean dispatching;
    private LinkedList<C> pendingAdds = new LinkedList();
    private LinkedList<C> pendingRemovals = new LinkedList();

    public interface CallbackRunnable<C> {
        void fireEvent(C c);
    }

    // Applies the changes that were requested while callbacks were being dispatched.
    private void flushPending() {
        // A requested clear beats pending adds, so a callback added after clear within the same
        // dispatch is discarded too.
        if (!this.clearRequested) {
            Iterator<C> iterator = this.pendingRemovals.iterator();
            while (iterator.hasNext()) {
                this.callbacks.remove(iterator.next());
            }
            iterator = this.pendingAdds.iterator();
            while (iterator.hasNext()) {
                this.callbacks.add(iterator.next());
            }
        } else {
            this.callbacks.clear();
        }
        this.clearRequested = false;
        this.pendingRemovals.clear();
        this.pendingAdds.clear();
    }

    public void add(C callback) {
        synchronized (this) {
            LinkedList<C> list;
            if (this.dispatching) {
                // Re-adding cancels an earlier removal in this dispatch; for a callback still in
                // the live list that alone keeps it, so nothing more is queued.
                this.pendingRemovals.remove(callback);
                // Duplicates are ignored whether the callback is already live or already queued.
                if (!this.callbacks.contains(callback) && !this.pendingAdds.contains(callback)) {
                    list = this.pendingAdds;
                } else {
                    return;
                }
            } else if (!this.callbacks.contains(callback)) {
                list = this.callbacks;
            } else {
                return;
            }
            list.add(callback);
        }
    }

    public void clear() {
        synchronized (this) {
            if (this.dispatching) {
                this.clearRequested = true;
            } else {
                this.callbacks.clear();
            }
        }
    }

    @Override
    public Iterator<C> iterator() {
        return this.callbacks.iterator();
    }

    /**
     * The event is delivered later on the handler's thread, not in the calling thread.
     */
    public void postCall(Handler handler, final CallbackRunnable<C> func) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (CallbackList.this) {
                    try {
                        // Set inside the lock so that reentrant add, remove and clear calls made
                        // from a listener defer their changes.
                        CallbackList.this.dispatching = true;
                        Iterator<C> iterator = CallbackList.this.callbacks.iterator();
                        while (iterator.hasNext()) {
                            func.fireEvent(iterator.next());
                        }
                        // Runs only if every listener returns normally; if one throws, the pending
                        // changes stay queued for the next dispatch, and the finally block still
                        // resets the flag.
                        CallbackList.this.flushPending();
                    } finally {
                        CallbackList.this.dispatching = false;
                    }
                }
            }
        });
    }

    public void remove(C callback) {
        synchronized (this) {
            if (this.dispatching) {
                // A later removal cancels a queued add; recording the removal is harmless if the
                // callback never reached the live list.
                this.pendingAdds.remove(callback);
                this.pendingRemovals.add(callback);
            } else {
                this.callbacks.remove(callback);
            }
        }
    }

    public int size() {
        int size;
        synchronized (this) {
            size = this.callbacks.size();
        }
        return size;
    }
}
