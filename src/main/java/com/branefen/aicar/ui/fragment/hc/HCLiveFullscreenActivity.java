/*
 * Plays a live video stream full screen through the shared LiveViewController singleton, and
 * starts playback as soon as the screen is created. A tap on the preview area shows a stop button,
 * and a message handler hides that button again after two seconds. The stop, back and fullscreen
 * buttons each report the elapsed play time in seconds and then stop playback; back and fullscreen
 * also close the screen. startTimeMillis links each start to its later report, and the controller
 * is released when the activity is destroyed.
 */
package com.branefen.aicar.ui.fragment.hc;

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
import com.branefen.aicar.live.LiveViewController;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.libaccount.UploadMPaaSManager;

public class HCLiveFullscreenActivity extends BaseAppCompatActivity implements View.OnClickListener, View.OnLayoutChangeListener
{
    private static final String TAG = HCLiveFullscreenActivity.class.getSimpleName();
    /**
     * Runs the delayed hide of the stop button. toggleControls schedules and cancels its message,
     * and both touch previewStopButton.
     */
    private final HCLiveFullscreenActivity.HideControlsHandler hideHandler = new HCLiveFullscreenActivity.HideControlsHandler();
    /**
     * Delay before the stop button hides itself after a tap on the preview has shown it.
     */
    private final int HIDE_DELAY_MS = 2000;
    private ImageView previewStartButton;
    private ImageView previewStopButton;
    private FrameLayout videoSurfaceFrame;
    private TextureView liveTextureView;
    /**
     * Start of the current play session, used for the elapsed-time report. It is set at
     * construction and reset on every start click, so a report always measures from the most
     * recent start.
     */
    private long startTimeMillis = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hc_live_fullscreen);

        videoSurfaceFrame = findViewById(R.id.video_surface_frame);
        liveTextureView = findViewById(R.id.texture_view_nvt_live);

        // A tap anywhere on the preview toggles the stop button. The fullscreen and back icons
        // share one branch in onClick.
        findViewById(R.id.preview_container).setOnClickListener(this);
        findViewById(R.id.iv_nvt_live_fullscreen).setOnClickListener(this);
        findViewById(R.id.iv_nvt_live_back).setOnClickListener(this);

        ImageView wmView = findViewById(R.id.watermark);
        // The watermark drawable depends on which app source is current; every other source gets
        // the default drawable.
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource)
        {
            wmView.setBackgroundResource(R.drawable.public_app_watermark_aicarlife);
        }
        else
        {
            wmView.setBackgroundResource(R.drawable.public_app_watermark_aicar);
        }

        previewStartButton = findViewById(R.id.iv_nvt_live_preview_start);
        previewStartButton.setOnClickListener(this);

        previewStopButton = findViewById(R.id.preview_stop);
        previewStopButton.setOnClickListener(this);

        // Simulates a start tap so playback begins at once, and startTimeMillis is reset through
        // the same path as a manual start.
        previewStartButton.callOnClick();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_nvt_live_preview_start)
        {
            startTimeMillis = System.currentTimeMillis();
            startPreview();
        }
        else if (id == R.id.preview_container)
        {
            toggleControls();
        }
        else if (id == R.id.preview_stop)
        {
            // Elapsed seconds as a decimal. For example, 12500 ms after the start gives 12.5,
            // which is reported as the string "12.5".
            double time = (System.currentTimeMillis() - startTimeMillis) / 1000.0;
            UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(time));
            LiveViewController.getInstance().stopLivePlay();
            // Restores the start button so the user can replay. While it is visible,
            // toggleControls ignores taps on the preview.
            previewStartButton.setVisibility(View.VISIBLE);
        }
        else if (id == R.id.iv_nvt_live_fullscreen || id == R.id.iv_nvt_live_back)
        {
            double time = (System.currentTimeMillis() - startTimeMillis) / 1000.0;
            UploadMPaaSManager.getInstance().reportDvrLiveVideoEvent("NVT", "WiFi", String.valueOf(time));
            LiveViewController.getInstance().stopLivePlay();
            // Same report and stop as the stop button, but the screen closes instead of offering a
            // replay.
            HCLiveFullscreenActivity.this.finish();
        }
    }

    private void toggleControls()
    {
        // Controls toggle only while the start button is gone. Otherwise a tap on the preview does
        // nothing.
        if (previewStartButton.getVisibility() == View.GONE)
        {
            if (previewStopButton.getVisibility() == View.GONE)
            {
                previewStopButton.setVisibility(View.VISIBLE);
                // Removing any pending hide first restarts the two-second timer, so after repeated
                // taps an older message can't hide the button early.
                hideHandler.removeMessages(HideControlsHandler.MSG_HIDE_CONTROLS);
                hideHandler.sendEmptyMessageDelayed(HideControlsHandler.MSG_HIDE_CONTROLS, HIDE_DELAY_MS);
            }
            else
            {
                // Cancels the pending hide so that a stale message can't hide the button soon
                // after a later tap shows it again.
                hideHandler.removeMessages(HideControlsHandler.MSG_HIDE_CONTROLS);
                previewStopButton.setVisibility(View.GONE);
            }
        }
    }

    private void startPreview()
    {
        // Passes the frame and texture view to the controller for playback. The callbacks change
        // views only inside runOnUiThread, so those changes happen on the main thread whichever
        // thread calls back.
        LiveViewController.getInstance().startLivePlay(this, getApplicationContext(), videoSurfaceFrame, liveTextureView, this,
                new LiveViewController.PlayCallback()
                {
                    @Override
                    public void onPlayStarted()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showToastOnUiThread("请求直播失败,请稍后重试");
                                previewStartButton.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onPlayFailed()
                    {
                        runOnUiThread(() -> hidePreviewStart());
                    }
                });
    }

    private void hidePreviewStart()
    {
        previewStartButton.setVisibility(View.GONE);
    }

    private void showToastOnUiThread(final String message)
    {
        // Posting through runOnUiThread lets this be called from any thread. On the main thread it
        // runs at once.
        runOnUiThread(() -> showToast(message));
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The only release of the shared controller in this screen, reached however the screen
        // closes.
        LiveViewController.getInstance().release();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {

    }

    private final class HideControlsHandler extends Handler
    {
        /**
         * Message id for the hide. Only this id is handled; any other message is ignored.
         */
        private static final int MSG_HIDE_CONTROLS = 1012;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_HIDE_CONTROLS:
                    // Hides only the stop button; the start button's visibility is left as it is.
                    previewStopButton.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
