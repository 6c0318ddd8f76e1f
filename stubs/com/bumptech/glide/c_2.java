package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Stands in for Glide under the short name that a shrinker gave it (the code calls it as c_2), with its
 * RequestManager and RequestBuilder, whose members the code also calls by short names; each is handed on to
 * the real Glide: a(Activity) and b(Context) are with(); on the manager a(model) is load, h() asBitmap,
 * i() asGif; on the builder a(model) load, a(options) apply, a(int) placeholder, b(int) error, f() centerCrop,
 * i() circleCrop, a(transition options) transition, a(view or target) into, a(width, height) submit.
 */
public final class c_2 {

    private c_2() {
    }

    public static Manager a(Activity activity) {
        return new Manager(Glide.with(activity));
    }

    public static Manager b(Context context) {
        return new Manager(Glide.with(context));
    }

    public static final class Manager {
        private final RequestManager manager;

        Manager(RequestManager manager) {
            this.manager = manager;
        }

        public Builder<Drawable> a(Object model) {
            return new Builder<>(manager.load(model));
        }

        public Builder<Bitmap> h() {
            return new Builder<>(manager.asBitmap());
        }

        public Builder<GifDrawable> i() {
            return new Builder<>(manager.asGif());
        }
    }

    public static final class Builder<T> {
        private RequestBuilder<T> builder;

        Builder(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        public Builder<T> a(Object model) {
            builder = builder.load(model);
            return this;
        }

        public Builder<T> a(BaseRequestOptions<?> options) {
            builder = builder.apply(options);
            return this;
        }

        public Builder<T> a(int resourceId) {
            builder = builder.placeholder(resourceId);
            return this;
        }

        public Builder<T> b(int resourceId) {
            builder = builder.error(resourceId);
            return this;
        }

        public Builder<T> f() {
            builder = builder.centerCrop();
            return this;
        }

        public Builder<T> i() {
            builder = builder.circleCrop();
            return this;
        }

        public Builder<T> a(TransitionOptions<?, ? super T> options) {
            builder = builder.transition(options);
            return this;
        }

        public void a(ImageView view) {
            builder.into(view);
        }

        public void a(Target<T> target) {
            builder.into(target);
        }

        public FutureTarget<T> a(int width, int height) {
            return builder.submit(width, height);
        }
    }
}
