package com.mpaas.mobile.beehive.lottie.player;

import android.util.JsonReader;

import com.alipay.android.phone.lottie.LottieAnimationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerUtils {

    /**
     * The frame ranges of the "players" array: objects with "startFrame" and "endFrame".
     */
    public static FramePlayController.FrameAnimation[] parseFrameAnimations(JsonReader reader, LottiePlayer player)
            throws IOException {
        List<FramePlayController.FrameAnimation> animations = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            FramePlayController.FrameAnimation animation = new FramePlayController.FrameAnimation();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("startFrame".equals(name)) {
                    animation.startFrame = reader.nextInt();
                } else if ("endFrame".equals(name)) {
                    animation.endFrame = reader.nextInt();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            animations.add(animation);
        }
        reader.endArray();
        return animations.toArray(new FramePlayController.FrameAnimation[0]);
    }

    /**
     * An endless loop is kept going by looping the view itself rather than by a repeat count.
     */
    public static void fixInfiniteLoop(LottieAnimationView lottieView) {
        lottieView.loop(true);
    }
}
