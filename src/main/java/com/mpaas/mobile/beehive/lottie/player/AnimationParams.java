/*
 * A holder read by the player and its logging. Only json, djangoPath, the placeholder image, speed
 * and repeatCount have setters here; the other fields are only read, through getters, getLogParams
 * and toString. The image assets map is the one mutable collection, and callers fill it in place.
 */
package com.mpaas.mobile.beehive.lottie.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alipay.android.phone.lottie.LottieComposition;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * What a LottiePlayer plays and how: the animation (a composition, its JSON, or where to fetch it: a
 * path or a djangoId), its image assets, a placeholder image, speed, repeats, auto play and reverse.
 */
public class AnimationParams {
    private LottieComposition composition;
    private String json;
    private String path;
    private String djangoId;
    private String djangoBizId;
    private String djangoPath;
    private String lottieName;
    private String elementId;
    private String baseUrl;
    private File cacheDir;
    private String placeholder;
    private ImageAsset placeholderImage;
    private Map<String, String> variableParam;
    private boolean variable;
    private boolean variableSet;
    private boolean autoPlay;
    private boolean autoReverse;
    private boolean fixInfiniteLoop;
    /**
     * Starts at 1, so unset params play at normal speed.
     */
    private float speed = 1f;
    private int repeatCount;
    /**
     * Created once and final; getImageAssets hands out this same map, so entries added through it
     * persist here.
     */
    private final Map<String, ImageAsset> imageAssets = new HashMap<>();

    /**
     * Decodes its bitmap once, at construction.
     */
    public static class ImageAsset {
        private final Bitmap bitmap;

        public ImageAsset(byte[] data) {
            // Null data gives a null bitmap, and so do bytes that BitmapFactory cannot decode.
            bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        }

        public ImageAsset(InputStream inputStream) {
            // Reads the stream as it stands; a stream that cannot be decoded gives a null bitmap.
            bitmap = BitmapFactory.decodeStream(inputStream);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public String getJson() {
        return json;
    }

    /**
     * Returns the same field as getJson.
     */
    public String getJsonString() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getPath() {
        return path;
    }

    public String getDjangoId() {
        return djangoId;
    }

    public String getDjangoBizId() {
        return djangoBizId;
    }

    public void setDjangoPath(String djangoPath) {
        this.djangoPath = djangoPath;
    }

    public String getLottieName() {
        return lottieName;
    }

    public String getElementId() {
        return elementId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /**
     * Returns the same string as getPlaceholder; the decoded placeholder image is a separate
     * field.
     */
    public String getPlaceHolderUrl() {
        return placeholder;
    }

    public ImageAsset getPlaceholderImage() {
        return placeholderImage;
    }

    /**
     * Sets the image placeholder, not the placeholder string.
     */
    public void setPlaceHolder(ImageAsset placeholderImage) {
        this.placeholderImage = placeholderImage;
    }

    public Map<String, String> getVariableParam() {
        return variableParam;
    }

    public boolean isVariable() {
        return variable;
    }

    public void markVariableSet() {
        // One-way: nothing here clears it, and only getLogParams reads it.
        variableSet = true;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAutoReverse() {
        return autoReverse;
    }

    public boolean needFixInfiniteLoop() {
        return fixInfiniteLoop;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Map<String, ImageAsset> getImageAssets() {
        return imageAssets;
    }

    /**
     * The parameters that the player's events are logged with.
     */
    public Map<String, String> getLogParams() {
        Map<String, String> logParams = new HashMap<>();
        logParams.put("lottieName", lottieName);
        logParams.put("djangoId", djangoId);
        // djangoPath wins over path when set.
        logParams.put("path", djangoPath != null ? djangoPath : path);
        // "none" when the animation is not variable; otherwise "true" or "false" for whether
        // markVariableSet was called. Example: variable with no mark gives "false".
        logParams.put("variable", variable ? String.valueOf(variableSet) : "none");
        return logParams;
    }

    @Override
    public String toString() {
        // The JSON, composition and image assets are left out of the text.
        return "AnimationParams{lottieName='" + lottieName + "', path='" + path + "', djangoId='" + djangoId
                + "', speed=" + speed + ", repeatCount=" + repeatCount + ", autoPlay=" + autoPlay
                + ", autoReverse=" + autoReverse + '}';
    }
}
