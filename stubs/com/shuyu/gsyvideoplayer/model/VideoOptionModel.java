// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.model.VideoOptionModel (unserved): one
// player option, handed to IjkMediaPlayer.setOption.
package com.shuyu.gsyvideoplayer.model;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final String valueString;
    private final long valueLong;

    public VideoOptionModel(int category, String name, long value) {
        this(category, name, null, value);
    }

    public VideoOptionModel(int category, String name, String value) {
        this(category, name, value, 0);
    }

    private VideoOptionModel(int category, String name, String valueString, long valueLong) {
        this.category = category;
        this.name = name;
        this.valueString = valueString;
        this.valueLong = valueLong;
    }

    public void applyTo(IjkMediaPlayer player) {
        if (valueString != null)
            player.setOption(category, name, valueString);
        else
            player.setOption(category, name, valueLong);
    }
}
