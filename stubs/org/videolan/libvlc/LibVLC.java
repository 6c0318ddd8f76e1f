// Stand-in for libvlc's org.videolan.libvlc.LibVLC (the served org.videolan.android:libvlc-all
// loads its native player, which can't load on the JVM): the library instance a player and its
// media are made with; it keeps the options it was given.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final Context context;
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<>() : new ArrayList<>(options);
    }

    public void release() {
        options.clear();
    }

    public String version() {
        return "3.6.0 (stand-in, no decoder)";
    }
}
