/*
 * Turns libaccount's asynchronous callbacks into blocking calls for tests. callBack makes a proxy
 * that writes every reply into one shared slot, and await pumps the main looper until the slot
 * fills.
 */
package com.branefen.aicar.ui.fragment.itinerary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

/** A libaccount callback of any type: a success keeps its first argument ("ok" if none), a failure "failure:code". */
public final class RemoteReplies {
    private final AtomicReference<Object> reply = new AtomicReference<>();

    public <T> T callBack(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            boolean success = method.getName().endsWith("Success");
            reply.set(success ? (args == null ? "ok" : args[0]) : "failure:" + args[0]);
            return null;
        }));
    }

    @SuppressWarnings("unchecked")
    public <T> T await() throws InterruptedException {
        // Polls up to 500 times, idling and sleeping 10 ms each time, so about five seconds. On a
        // timeout it returns null, and getAndSet empties the slot for the next call.
        for (int i = 0; i < 500 && reply.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return (T) reply.getAndSet(null);
    }
}
