package com.mpaas.cdp;

/**
 * Stands in for the R class of the mPaaS module com.mpaas.cdp, whose resources are not in this build: only
 * the ids that the forwarders (com.mpaas.cdp.biz.R, com.mpaas.mobile.beehive.lottie.R) read.
 */
public final class R {
    public static final class attr {
        public static int mcdp_circleBackground, mcdp_circlePadding, mcdp_roundHeight,
                mcdp_roundWidth, mcdp_showRound, space_code;
    }
    public static final class dimen {
        public static int mcdp_selfdraw_line_width;
    }
    public static final class drawable {
        public static int mcdp_native_close_btn, mcdp_native_line, mcp_splash_round_img,
                mdefault_notice_icon;
    }
    public static final class string {
        public static int app_name;
    }
    public static final class styleable {
        public static int ad_space_code, mcdp_RoundAngleImageView_mcdp_circleBackground,
                mcdp_RoundAngleImageView_mcdp_circlePadding,
                mcdp_RoundAngleImageView_mcdp_roundHeight, mcdp_RoundAngleImageView_mcdp_roundWidth,
                mcdp_RoundAngleImageView_mcdp_showRound;
        public static int[] ad, mcdp_RoundAngleImageView;
    }
}
