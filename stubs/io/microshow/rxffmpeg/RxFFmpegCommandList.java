// Stand-in for RxFFmpeg's io.microshow.rxffmpeg.RxFFmpegCommandList (unserved): an ffmpeg
// argument list.
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {
    public RxFFmpegCommandList append(String arg) {
        add(arg);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
