package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for a ShareSDK platform (WeChat, WeChat Moments). Sharing is a service that is not here: every
 * share is reported, on the main thread, as cancelled by the user. The share contents are accepted and not
 * kept.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    Platform() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onCancel(this, ACTION_SHARE);
            }
        });
    }

    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setShareType(int shareType) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setImageData(Bitmap imageData) {
        }

        public void setUrl(String url) {
        }

        public void setWxUserName(String wxUserName) {
        }

        public void setWxPath(String wxPath) {
        }

        public void setWxMiniProgramType(int type) {
        }
    }
}
