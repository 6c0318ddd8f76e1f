/*
 * Builds ffmpeg argument arrays for frame extraction, cutting, speed change, audio mixing and x264
 * compression, appending options in order to an RxFFmpegCommandList. Every command starts with -y,
 * so an existing output file is overwritten, and ends with the output path.
 */
package com.branefen.aicar.util;

import io.microshow.rxffmpeg.RxFFmpegCommandList;

public class FfmpegCommands {

    /**
     * -ss and -t come after -i, so they act on the output: from is a start offset and to is read
     * as a duration, not an end time. -r sets output frames per second, so interval "1" gives one
     * image per second. -f image2 writes separate images named by the outputFolder argument.
     */
    public static String[] buildFrameExtract(String inputPath, String from, String to,
                                             String interval, String outputFolder, String resolution) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(inputPath);
        cmdList.append("-ss");
        cmdList.append(from);
        cmdList.append("-t");
        cmdList.append(to);
        cmdList.append("-r");
        cmdList.append(interval);
        cmdList.append("-f");
        cmdList.append("image2");
        cmdList.append("-s");
        cmdList.append(resolution);
        cmdList.append(outputFolder);
        return cmdList.build();
    }

    /**
     * -c copy copies the streams without re-encoding, which keeps the cut fast and lossless. As in
     * buildFrameExtract, to is a duration.
     */
    public static String[] buildCut(String inputPath, String from, String to, String outputPath) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(inputPath);
        cmdList.append("-ss");
        cmdList.append(from);
        cmdList.append("-c");
        cmdList.append("copy");
        cmdList.append("-t");
        cmdList.append(to);
        cmdList.append(outputPath);
        return cmdList.build();
    }

    /**
     * setpts scales video timestamps and atempo scales audio speed, so the two values must agree:
     * videoPts "0.5" with audioTempo "2.0" plays twice as fast. With hasAudio false, only the
     * video filter is applied.
     */
    public static String[] buildSpeedChange(String inputPath, String videoPts, String audioTempo,
                                            String outputPath, boolean hasAudio) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(inputPath);
        if (hasAudio) {
            cmdList.append("-filter_complex");
            cmdList.append("[0:v]setpts=" + videoPts + "*PTS[v];[0:a]atempo=" + audioTempo + "[a]");
            cmdList.append("-map");
            cmdList.append("[v]");
            cmdList.append("-map");
            cmdList.append("[a]");
        } else {
            cmdList.append("-vf");
            cmdList.append("setpts=" + videoPts + "*PTS");
        }
        cmdList.append(outputPath);
        return cmdList.build();
    }

    public static String[] buildAudioMix(String videoPath, String audioPath, double videoVolume,
                                         double audioVolume, String outputPath, boolean hasAudio0) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(videoPath);
        cmdList.append("-i");
        cmdList.append(audioPath);
        if (hasAudio0) {
            // Both audio tracks are converted to float stereo at 44.1 kHz and scaled by their
            // volume, for example 0.5 becomes "volume=0.5". amix with duration=first then ends the
            // mix with the video file's own audio.
            String argument = "[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume="
                + videoVolume
                + "[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume="
                + audioVolume
                + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]";
            cmdList.append("-filter_complex");
            cmdList.append(argument);
            cmdList.append("-map");
            cmdList.append("[aout]");
            cmdList.append("-ac");
            cmdList.append("2");
            cmdList.append("-c:v");
            cmdList.append("copy");
            cmdList.append("-map");
            cmdList.append("0:v:0");
            cmdList.append("-preset");
            cmdList.append("superfast");
        } else {
            // Without -map, ffmpeg chooses the output streams by its default selection, and the
            // video is still copied.
            cmdList.append("-c:v");
            cmdList.append("copy");
            cmdList.append("-preset");
            cmdList.append("superfast");
        }
        cmdList.append(outputPath);
        return cmdList.build();
    }

    public static String[] buildCompress(String inputPath, String outputPath, String crf) {
        RxFFmpegCommandList cmdList = new RxFFmpegCommandList();
        cmdList.append("-y");
        cmdList.append("-i");
        cmdList.append(inputPath);
        // CRF sets constant quality for libx264: lower values give better quality and larger
        // files.
        cmdList.append("-crf");
        cmdList.append(crf);
        cmdList.append("-vcodec");
        cmdList.append("libx264");
        cmdList.append("-preset");
        cmdList.append("superfast");
        cmdList.append(outputPath);
        return cmdList.build();
    }

}
