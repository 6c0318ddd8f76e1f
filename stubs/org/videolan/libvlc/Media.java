// Stand-in for libvlc's org.videolan.libvlc.Media (see LibVLC): a stream's or a local file's
// address. Nothing is decoded, so no video track is ever known.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final LibVLC libVlc;
    final Uri uri;
    boolean released;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public Media(LibVLC libVlc, String path) {
        this(libVlc, Uri.fromFile(new java.io.File(path)));
    }

    public void release() {
        released = true;
    }

    /** A video track as the decoder reports it. */
    public static class VideoTrack {
        public int width, height, sarNum, sarDen, orientation;
    }
}
