// Stand-in for rxlife's RxLife: as(owner) disposes the request when the LifecycleOwner is
// destroyed; asOnMain(owner) also delivers the results on the main thread. A null owner binds nothing.
package com.rxjava.rxlife;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.ObservableConverter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.CompletableSubject;

public final class RxLife {

    private RxLife() {
    }

    public static <T> ObservableConverter<T, Observable<T>> as(LifecycleOwner owner) {
        return upstream -> bind(upstream, owner);
    }

    public static <T> ObservableConverter<T, Observable<T>> asOnMain(LifecycleOwner owner) {
        return upstream -> bind(upstream.observeOn(AndroidSchedulers.mainThread()), owner);
    }

    private static <T> Observable<T> bind(Observable<T> upstream, LifecycleOwner owner) {
        if (owner == null) {
            return upstream;
        }
        CompletableSubject end = CompletableSubject.create();
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                end.onComplete();
            }
        };
        // Reaching ON_DESTROY makes takeUntil end the stream with onComplete to the subscriber.
        // The library's rxlife disposes the stream without sending any terminal event. The
        // converter here also gives back a plain Observable, not rxlife's ObservableLife.
        return upstream.takeUntil(end.<T>toObservable())
                .doOnSubscribe(d -> {
                    owner.getLifecycle().addObserver(observer);
                    if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        end.onComplete();
                    }
                })
                .doFinally(() -> owner.getLifecycle().removeObserver(observer));
    }
}
