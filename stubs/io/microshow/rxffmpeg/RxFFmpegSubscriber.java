// Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegSubscriber (unserved): a command's
// progress, its end, its error, and its cancel (RxFFmpegInvoke.exit) as callbacks.
package io.microshow.rxffmpeg;

import java.util.concurrent.CancellationException;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {
    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof CancellationException)
            onCancel();
        else
            onError(String.valueOf(t.getMessage()));
    }
}
