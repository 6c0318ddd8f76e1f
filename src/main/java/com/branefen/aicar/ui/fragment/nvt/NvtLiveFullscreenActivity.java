/*
 * Full-screen live video screen. onCreate wires the views, picks a watermark by app source, and
 * then clicks the start button in code so playback begins immediately. LivePlayManager renders
 * into the frame and TextureView. When the live view is ready, the start button is hidden, and on
 * failure a toast is shown. While the start button is hidden, taps on the preview toggle a stop
 * button that hides itself after hideDelayMillis. Stopping and leaving both report the seconds
 * since the last start and stop playback, and leaving also finishes the activity.
 */
package com.branefen.aicar.ui.fragment.nvt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.branefen.aicar.R;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libnova.LivePlayManager;

public class NvtLiveFullscreenActivity extends BaseAppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener {

    private static final String TAG = NvtLiveFullscreenActivity.class.getSimpleName();

    private final int hideDelayMillis = 2000;  // ms
    /**
     * Created in the constructor. Posts delayed messages to hide previewStopView.
     */
    private final NvtLiveFullscreenActivity.ControlsHideHandler hideHandler;  // handler hide preview stop btn.
    private FrameLayout surfaceFrame;
    private TextureView textureView;
    private ImageView previewStartView;
    private ImageView previewStopView;

    /**
     * Set at construction and reset on every start tap. Durations reported on stop or exit are
     * measured from it.
     */
    private long startTime;

    public NvtLiveFullscreenActivity() {
        hideHandler = new ControlsHideHandler();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nvt_live_fullscreen);

        surfaceFrame = findViewById(R.id.video_surface_frame);
        textureView = findViewById(R.id.texture_view_nvt_live);

        findViewById(R.id.preview_container).setOnClickListener(this);
        findViewById(R.id.iv_nvt_live_fullscreen).setOnClickListener(this);
        findViewById(R.id.iv_nvt_live_back).setOnClickListener(this);

        ImageView watermark = findViewById(R.id.watermark);
        // The watermark drawable depends on which app source is current.
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        } else {
            watermark.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }

        previewStartView = findViewById(R.id.iv_nvt_live_preview_start);
        previewStartView.setOnClickListener(this);

        previewStopView = findViewById(R.id.preview_stop);
        previewStopView.setOnClickListener(this);

        // callOnClick runs onClick synchronously, so startTime is reset and startPreview starts
        // before onCreate returns.
        previewStartView.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nvt_live_back:
            case R.id.iv_nvt_live_fullscreen:
                // For example, 3250 ms since the last start gives 3.25, which is reported as
                // "3.25".
                double durationSeconds = (System.currentTimeMillis() - startTime) / 1000.0;
                UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(durationSeconds));

                LivePlayManager.getInstance().stopLivePlay();

                // Playback is stopped before finish, so the activity does not close while the live
                // view is still running.
                finish();
                break;
            case R.id.preview_container:
                toggleControls();
                break;
            case R.id.iv_nvt_live_preview_start:
                startTime = System.currentTimeMillis();

                startPreview();
                break;
            case R.id.preview_stop:
                double duration = (System.currentTimeMillis() - startTime) / 1000.0;
                UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(duration));

                LivePlayManager.getInstance().stopLivePlay();

                // Showing the start button again disables the tap toggle in toggleControls until a
                // new live view is ready.
                previewStartView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key leaves the way the back button does.
        onClick(findViewById(R.id.iv_nvt_live_back));
    }

    private void toggleControls() {
        // The stop button is offered only while the start button is hidden, which happens after
        // onLiveViewReady.
        if (previewStartView.getVisibility() == View.GONE) {
            if (previewStopView.getVisibility() == View.GONE) {
                previewStopView.setVisibility(View.VISIBLE);
                // 2s后自动消失
                hideHandler.removeMessages(ControlsHideHandler.STOP_BUTTON_SHOW_STATE);
                hideHandler.sendEmptyMessageDelayed(ControlsHideHandler.STOP_BUTTON_SHOW_STATE, hideDelayMillis);
            } else {
                // Dropping the pending hide message keeps an earlier timer from acting after the
                // user has already hidden the button.
                hideHandler.removeMessages(ControlsHideHandler.STOP_BUTTON_SHOW_STATE);
                previewStopView.setVisibility(View.GONE);
            }
        }
    }

    private void startPreview() {
        // Both callbacks may arrive off the main thread, so each one moves its view or toast work
        // onto the UI thread.
        LivePlayManager.getInstance().startLivePlay(NvtLiveFullscreenActivity.this, NvtLiveFullscreenActivity.this, surfaceFrame, textureView, this,
                new LivePlayManager.LiveViewCallback() {
                    @Override
                    public void onLiveViewReady() {
                        runOnUiThread(() -> hidePreviewStartView());
                    }

                    @Override
                    public void onLiveViewFailed() {
                        showToastOnUiThread("请求直播失败,请稍后重试");
                    }

                    private void hidePreviewStartView() {
                        previewStartView.setVisibility(View.GONE);
                    }
                });
    }

    private void showToastOnUiThread(String text) {
        runOnUiThread(() -> {
            showToast(text);
        });
    }

    private void showToast(String text) {
        Toast.makeText(NvtLiveFullscreenActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    /**
     * Built by the no-argument Handler constructor during activity construction, so it uses that
     * thread's Looper. As an inner class it holds the activity.
     */
    private final class ControlsHideHandler extends Handler {
        //消影按钮显示状态
        static final int STOP_BUTTON_SHOW_STATE = 1012;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STOP_BUTTON_SHOW_STATE) {
                // Runs hideDelayMillis after the stop button was shown, unless toggleControls
                // removed the message first.
                previewStopView.setVisibility(View.GONE);
            }
        }
    }
}
