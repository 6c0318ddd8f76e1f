package com.mpaas.cdp.ui.layer;

/**
 * What a layer ad (a float view) shows: its kind of resource, and the size of the content loaded.
 */
public abstract class AbstractLayer {

    public enum ResType {
        IMAGE,
        LOTTIE
    }

    public static class ContentSize {
        public final int width;
        public final int height;

        public ContentSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
