// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.utils.OrientationOption (unserved):
// options for OrientationUtils; the callers set none.
package com.shuyu.gsyvideoplayer.utils;

public class OrientationOption {
}
