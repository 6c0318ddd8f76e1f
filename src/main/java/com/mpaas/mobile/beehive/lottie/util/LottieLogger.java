package com.mpaas.mobile.beehive.lottie.util;

import com.mpaas.mobile.beehive.lottie.log.LottieLog;

/** The player's log under the name AssetsLoader uses; LottieLog does the logging. */
public class LottieLogger extends LottieLog {
}
