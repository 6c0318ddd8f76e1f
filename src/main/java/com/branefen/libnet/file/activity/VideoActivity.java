/*
 * Plays the video URI delivered by the launching intent in a GL-backed texture view, with a bottom
 * control bar, a seek bar, a centre play button and touch gestures. Lifecycle events and player
 * callbacks send codes to a weak-referencing Handler, and handleVideoMessage runs them on the main
 * thread: 500 ms progress polling, a delayed buffering indicator, and auto-hiding the bar in
 * fullscreen. Fullscreen forces landscape, hides the system bars and zeroes the preview's bottom
 * margin, and the back key or the fullscreen button reverses it. On the video, the first 20 dp of
 * finger movement picks seeking, brightness or volume, and a touch that never passes that distance
 * counts as a tap. startPlayback needs handleIntent to have set a non-null URI first.
 */
package com.branefen.libnet.file.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.libnet.R;
import com.media.tool.GLMediaPlayer;

import java.lang.ref.WeakReference;

public class VideoActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener, View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, com.media.tool.interfaces.Callback {
    /**
     * Message codes handled by handleVideoMessage; each switch case is matched only by its own
     * code, so the codes must stay distinct.
     */
    private static final int MEDIA_PLAYER_PROGRESS = 272;
    private static final int MEDIA_PLAYER_VIDEO_BEGIN = 273;
    private static final int MEDIA_PLAYER_START_BUFFER = 274;
    private static final int MEDIA_PLAYER_END_BUFFER = 275;
    private static final int VIDEO_HIDE_BOTTOMBAR = 276;
    private static final int MEDIA_PLAYER_UPDATE_SIZE = 279;
    private static final int MEDIA_PLAYER_TIMEOUT = 283;
    private static final int MEDIA_PLAYER_BUFFERING_TIMEOUT = 284;
    /**
     * The Handler is created during construction on the main thread, so every message, including
     * those sent from player callbacks, is handled on that thread.
     */
    private final Handler handler = new MessageHandler(this);
    boolean backPressed = false;
    /**
     * Playback position, in the player's position units, recorded at the previous
     * MEDIA_PLAYER_UPDATE_SIZE check; an unchanged position between two checks is treated as a
     * stalled live stream.
     */
    long lastPosition = 0;
    private Uri videoUri;
    private GLMediaPlayer mediaPlayer;
    private ProgressBar bufferProgress;
    private TextView bufferText;
    private View bottomBar;
    private TextView durationText;
    private TextView timeText;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView startButton;
    private ImageView fullscreenButton;
    private RelativeLayout previewContainer;
    private TextView overlayText;
    private Toast overlayToast;
    Toast toast;
    private Drawable brightnessIcon;
    private Drawable volumeIcon;
    private Drawable seekBackIcon;
    private Drawable seekForwardIcon;
    /**
     * Gesture chosen for the current touch; reset to NUL on each ACTION_DOWN and fixed at the
     * first move that passes the threshold.
     */
    MODE touchMode;
    /**
     * Raw screen point of the last applied touch event; it is moved forward after each applied
     * move, so every delta is measured against the previous event.
     */
    private Point touchStart = new Point();
    private AudioManager audioManager;
    /**
     * Stream volume scaled by 100, so fractional gesture steps can add up before they change the
     * integer volume index.
     */
    private int currentVolume;
    private int maxVolume;
    private boolean fullscreen = false;
    /**
     * Bottom margin of the preview container before fullscreen, restored when fullscreen ends.
     */
    private int savedBottomMargin = 0;
    /**
     * 1 while the position is within 500 ms of the duration, otherwise 0; it changes how the play
     * button looks and what it does.
     */
    private int nearEnd = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display on for as long as this window is shown, so a long video doesn't let
        // the screen sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_video);
        findViewById(R.id.iv_video_common_title_back).setOnClickListener(this);
        findViewById(R.id.tv_video_common_title_name).setOnClickListener(this);
        bufferProgress = (ProgressBar) findViewById(R.id.progressBar1);
        bufferProgress.setVisibility(View.INVISIBLE);
        bufferText = (TextView) findViewById(R.id.tip_prompt);
        bufferText.setVisibility(View.INVISIBLE);
        bottomBar = findViewById(R.id.video_bar_bottom);
        durationText = (TextView) findViewById(R.id.video_duration);
        timeText = (TextView) findViewById(R.id.video_time);
        seekBar = (SeekBar) findViewById(R.id.player_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) findViewById(R.id.video_play);
        playButton.setOnClickListener(this::onPlayClick);
        startButton = (ImageView) findViewById(R.id.video_activity_start);
        startButton.setOnClickListener(this::onStartClick);
        startButton.setVisibility(View.INVISIBLE);
        ImageView saveButton = (ImageView) findViewById(R.id.video_save);
        saveButton.setOnClickListener(this::onSaveClick);
        mediaPlayer = (GLMediaPlayer) findViewById(R.id.video_textureview);
        mediaPlayer.registerCallback(this);
        mediaPlayer.setOnTouchListener(this);
        previewContainer = (RelativeLayout) findViewById(R.id.video_preview_container);
        previewContainer.setOnClickListener(this::onPreviewClick);
        fullscreenButton = (ImageView) findViewById(R.id.video_activity_fullscreen);
        fullscreenButton.setOnClickListener(this::onFullscreenClick);
        fullscreenButton.setImageResource(R.drawable.video_full_open);
        // Inflated against the player's parent only to get matching layout params, and not
        // attached; the view becomes the content of overlayToast.
        overlayText = (TextView) getLayoutInflater().inflate(R.layout.toast_note, (ViewGroup) mediaPlayer.getParent(), false);
        this.brightnessIcon = getResources().getDrawable(R.drawable.icon_toast_brightness);
        volumeIcon = getResources().getDrawable(R.drawable.icon_toast_volume);
        seekBackIcon = getResources().getDrawable(R.drawable.icon_toast_seekbackward);
        seekForwardIcon = getResources().getDrawable(R.drawable.icon_toast_seekforward);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each of the four
        // icons gets the brightness icon's intrinsic size and they all show at the same size.
        brightnessIcon.setBounds(0, 0, brightnessIcon.getIntrinsicWidth(), brightnessIcon.getIntrinsicHeight());
        volumeIcon.setBounds(0, 0, brightnessIcon.getIntrinsicWidth(), brightnessIcon.getIntrinsicHeight());
        seekBackIcon.setBounds(0, 0, brightnessIcon.getIntrinsicWidth(), brightnessIcon.getIntrinsicHeight());
        seekForwardIcon.setBounds(0, 0, brightnessIcon.getIntrinsicWidth(), brightnessIcon.getIntrinsicHeight());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Both values are the integer stream index times 100. For example, a maximum index of 15
        // gives maxVolume 1500.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100;
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100;
        // handleIntent calls finish() when the intent has no data, which leaves videoUri null, so
        // the return below keeps startPlayback from dereferencing it.
        handleIntent(this.getIntent());
        if (videoUri == null) {
            // activity is already finishing
            return;
        }
        startPlayback();
        // Only URIs starting with "http" (https included) show the waiting message at once; local
        // sources skip it. Posting it runs it on a later pass of the message loop.
        if (videoUri.toString().startsWith("http")) {
            handler.post(() -> showBuffering());
        }
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 100);
        // Sets the play icon and start button from the player's current state, now that
        // startPlayback has been attempted.
        updatePlayButton();
    }

    private void onPlayClick(View v) {
        togglePlayPause();
        // In fullscreen, each tap on the play button pushes the bar's auto-hide back to six
        // seconds from now.
        if (fullscreen) {
            handler.removeMessages(VIDEO_HIDE_BOTTOMBAR);
            handler.sendEmptyMessageDelayed(VIDEO_HIDE_BOTTOMBAR, 6000);
        }
    }

    private void onStartClick(View v) {
        togglePlayPause();
    }

    /**
     * Shows a confirmation dialog; OK only finishes the activity, and Cancel closes the dialog.
     */
    private void onSaveClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_save);
        builder.setMessage(R.string.video_view);
        builder.setPositiveButton(R.string.ok, this::onSaveConfirm);
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    private void onSaveConfirm(DialogInterface dialog, int which) {
        finish();
    }

    private void onPreviewClick(View v) {
        toggleControls();
    }

    /**
     * The start button is hidden and any pending auto-hide is cancelled. The current configuration
     * orientation, not the fullscreen field, decides whether to enter or leave fullscreen.
     */
    private void onFullscreenClick(View v) {
        startButton.setVisibility(View.GONE);
        handler.removeMessages(VIDEO_HIDE_BOTTOMBAR);
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    private void showBuffering() {
        bufferProgress.setVisibility(View.VISIBLE);
        bufferText.setText(R.string.wait_for_buffer);
        bufferText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        backPressed = false;

        // Restarts the 500 ms progress loop and resumes playback. On the first resume after
        // onCreate, playback was already started by startPlayback.
        if (mediaPlayer != null) {
            handler.removeMessages(MEDIA_PLAYER_PROGRESS);
            handler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS);
            mediaPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mediaPlayer is nulled after stopping, so any progress or toggle message still queued
        // returns early instead of touching a stopped player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.unregisterCallback(this);
            mediaPlayer = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress loop before pausing, so no update runs while the activity is in the
        // background; updatePlayButton then shows the paused state.
        if (mediaPlayer != null) {
            handler.removeMessages(MEDIA_PLAYER_PROGRESS);
            mediaPlayer.pause();
        }
        updatePlayButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.i(new Object[]{"Car_VideoActivity", "onNewIntent"});
        super.onNewIntent(intent);
        handleIntent(intent);
        // A new intent with data stops the current player and starts playback of the new URI.
        if (videoUri != null) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                startPlayback();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button acts like back. Every item is reported as handled, whatever its id.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    /**
     * Outside fullscreen the bar always stays visible, so clicks on the preview have no effect
     * there.
     */
    private void toggleControls() {
        if (!this.fullscreen) {
            return;
        } else {
            // here we decide to toggle bottomBar visibilities
            if (this.bottomBar.getVisibility() == View.VISIBLE) {
                hideBottomBar();
            } else {
                showBottomBar();
            }
            return;
        }
    }

    /**
     * Sets the URI string as the data source and starts playback, then restarts the progress loop
     * so it begins at once. The listed runtime exceptions are only logged, which leaves the
     * activity open without playback.
     */
    private void startPlayback() {
        try {
            String videoUrl = videoUri.toString();
            this.mediaPlayer.setDataSource(videoUrl, false);
            mediaPlayer.start();
            handler.removeMessages(MEDIA_PLAYER_PROGRESS);
            handler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS);

        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.i(new Object[]{"Car_VideoActivity", "onSurfaceTextureAvailable"});
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtils.i(new Object[]{"Car_VideoActivity", "onSurfaceTextureDestroyed"});
        // Stops the player and unregisters this callback, but keeps the reference, so onDestroy
        // stops and unregisters it again.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.unregisterCallback(this);
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtils.i(new Object[]{"Car_VideoActivity", "onSurfaceTextureSizeChanged to width = " + width +
                " height = " + height});
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // A new frame means data is flowing, so a pending buffering-indicator message and a
        // pending buffering timeout are cancelled, and any visible indicator is hidden.
        handler.removeMessages(MEDIA_PLAYER_BUFFERING_TIMEOUT);
        handler.removeMessages(MEDIA_PLAYER_START_BUFFER);
        if (this.bufferProgress.getVisibility() == View.VISIBLE) {
            hideBufferViews();
        }

    }

    private void hideBufferViews() {
        this.bufferProgress.setVisibility(View.INVISIBLE);
        this.bufferText.setVisibility(View.INVISIBLE);
    }

    private void handleIntent(Intent intent) {
        // A null data URI finishes the activity. Otherwise invalidateOptionsMenu makes the
        // framework call onCreateOptionsMenu again.
        this.videoUri = intent.getData();
        LogUtils.i(new Object[]{"Car_VideoActivity", "mIntentUri = " + videoUri});
        if (videoUri == null) {
            finish();
            return;
        }
        invalidateOptionsMenu();
    }

    private String formatTime(long msec) {
        // The cast applies to msec before the division. For example, 3725000 ms gives 3725 s, so
        // h=1, m=2, s=5 and the result is "1:02:05"; 65000 ms gives "01:05".
        int seconds = (int) msec / 1000;
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        int h = seconds / 3600;
        if (h > 0) {
            return String.format("%d:%02d:%02d", h, m, s);
        } else {
            return String.format("%02d:%02d", m, s);
        }
    }

    private void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }

        int total = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        // A zero duration means it isn't known yet, so nearEnd stays 0. For example, duration
        // 60000 and position 59600 leave 400 < 500, so nearEnd becomes 1.
        if (duration != 0 && duration - total < 500) {
            nearEnd = 1;
        } else {
            nearEnd = 0;
        }
        this.timeText.setText(formatTime(total));
        // The seek bar works in the same units as the player position, because VIDEO_BEGIN set its
        // max to the duration.
        this.seekBar.setProgress(total);

        updatePlayButton();
    }

    private void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            // Near the end, a tap restarts from 0 instead of pausing, and the progress loop is
            // kicked so the seek bar jumps back at once.
            if (nearEnd == 1) {
                mediaPlayer.seekTo(0);
                nearEnd = 0;
                handler.removeMessages(MEDIA_PLAYER_PROGRESS);
                handler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS);
            } else {
                mediaPlayer.pause();
            }
        } else {
            mediaPlayer.start();
        }
        updatePlayButton();
    }

    private void updatePlayButton() {
        // A player that is still playing but within 500 ms of the end shows the play icon and the
        // start button, ready to restart.
        if (mediaPlayer.isPlaying() && nearEnd == 0) {
            playButton.setImageResource(R.drawable.btn_pause);
            startButton.setVisibility(View.GONE);
        } else {
            playButton.setImageResource(R.drawable.btn_play);
            startButton.setVisibility(View.VISIBLE);
            // Any buffering indicator is hidden whenever playback isn't running, so the spinner
            // never shows over a paused video.
            bufferProgress.setVisibility(View.INVISIBLE);
            bufferText.setVisibility(View.INVISIBLE);
        }
    }

    private void showOverlayToast(Drawable icon, String message) {
        // One toast is created lazily and reused, so quick gesture updates change its icon and
        // text in place instead of stacking new toasts.
        if (overlayToast == null) {
            overlayToast = new Toast(this);
            overlayToast.setView(overlayText);
            overlayToast.setDuration(Toast.LENGTH_SHORT);
            overlayToast.setGravity(Gravity.CENTER, 0, 0);
        }
        overlayText.setCompoundDrawables(icon, null, null, null);
        overlayText.setText(message);
        overlayToast.show();
    }

    public void handleVideoMessage(Message msg) {
        switch (msg.what) {
            case MEDIA_PLAYER_PROGRESS:
                updateProgress();
                // The progress update reschedules itself every 500 ms. Callers remove any queued
                // copy before sending, so only one loop runs at a time.
                handler.sendEmptyMessageDelayed(MEDIA_PLAYER_PROGRESS, 500);
                return;
            case MEDIA_PLAYER_VIDEO_BEGIN:
                int duration = msg.arg1;
                // arg1 carries the duration from onMediaPrepared; it becomes the seek bar's max
                // and the total time label.
                this.seekBar.setMax(duration);
                this.durationText.setText(formatTime(duration));
                return;
            // Both timeout codes show a long toast and close the activity.
            case MEDIA_PLAYER_TIMEOUT:
                Toast.makeText(this, R.string.video_failed, Toast.LENGTH_LONG).show();
                finish();
                return;
            case MEDIA_PLAYER_BUFFERING_TIMEOUT:
                Toast.makeText(this, R.string.video_buffer_failed, Toast.LENGTH_LONG).show();
                finish();
                return;
            case VIDEO_HIDE_BOTTOMBAR:
                hideBottomBar();
                return;
            case MEDIA_PLAYER_START_BUFFER:
                // The spinner appears only for http sources while the player still exists. This
                // runs five seconds after onBuffering(true), unless buffering ended first.
                if (videoUri.toString().startsWith("http") && this.mediaPlayer != null) {
                    bufferProgress.setVisibility(View.VISIBLE);
                    bufferText.setVisibility(View.VISIBLE);
                }
                return;
            case MEDIA_PLAYER_END_BUFFER:
                if (videoUri.toString().startsWith("http")) {
                    hideBufferViews();
                }
                return;
            case MEDIA_PLAYER_UPDATE_SIZE:
                // Reschedules itself every 15 seconds. If the position hasn't moved since the
                // previous check, a dialog appears whose OK button goes back; otherwise the new
                // position is stored.
                handler.sendEmptyMessageDelayed(MEDIA_PLAYER_UPDATE_SIZE, 15000);
                long entry = mediaPlayer.getCurrentPosition();
                if (entry == lastPosition) {
                    LogUtils.d(new Object[]{"Car_VideoActivity", "File size in server not changed, stop living now"});
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.live_size);
                    builder.setMessage(R.string.video_view);
                    builder.setPositiveButton(R.string.ok, (dialog, id) -> onLiveStopConfirm(dialog, id));
                    builder.create().show();
                } else {
                    lastPosition = entry;
                }
            // The UPDATE_SIZE case falls through to this return, which does nothing more.
            default:
                return;
        }
    }

    private void onLiveStopConfirm(DialogInterface dialog, int id) {
        onBackPressed();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Playback seeks only when the finger is lifted, to the seek bar value in player position
        // units, and the progress loop restarts immediately.
        int pos = seekBar.getProgress();
        if (mediaPlayer != null) {
            handler.removeMessages(MEDIA_PLAYER_PROGRESS);
            handler.sendEmptyMessage(MEDIA_PLAYER_PROGRESS);
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public void onClick() {

    }

    @Override
    public void onDoubleClick() {

    }

    @Override
    public void onBuffering(boolean isBuffering, int progress) {
        // The spinner is delayed five seconds so short stalls don't flash it. When buffering ends,
        // the pending show is cancelled before END_BUFFER hides it, so the order can't leave it
        // visible.
        if (isBuffering) {
            Message msg = new Message();
            msg.what = MEDIA_PLAYER_START_BUFFER;
            msg.arg1 = progress;
            handler.sendMessageDelayed(msg, 5000);
        } else {
            handler.removeMessages(MEDIA_PLAYER_START_BUFFER);
            handler.sendEmptyMessage(MEDIA_PLAYER_END_BUFFER);
        }
    }

    @Override
    public void onInfo(int what, int extra1, int extra2, Object obj) {

    }

    @Override
    public void onMediaPrepared() {
        int duration = mediaPlayer.getDuration();
        // The message is built before the queued VIDEO_BEGIN messages are removed; it isn't queued
        // yet, so it survives, and only the newest duration is applied.
        Message msg = handler.obtainMessage(MEDIA_PLAYER_VIDEO_BEGIN, duration, 0);
        handler.removeMessages(MEDIA_PLAYER_VIDEO_BEGIN);
        handler.sendMessage(msg);
    }

    @Override
    public void onMediaSeekComplete() {

    }

    @Override
    public void onPlaybackComplete() {

    }

    @Override
    public void onFirstFrame() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used, so deltas stay steady even if the view moves during the
        // gesture.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart.x = x;
                touchStart.y = y;
                touchMode = MODE.NUL;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - touchStart.x;
                int dy = y - touchStart.y;
                if (touchMode == MODE.NUL) {
                    // The first move past 20 dp decides the mode. Horizontal travel is checked
                    // first, so a diagonal past both thresholds becomes a seek. Below the
                    // threshold, moves change nothing.
                    int threshold = DensityUtils.dp2px(this, 20.0F);
                    if (Math.abs(dx) > threshold) {
                        touchMode = MODE.SEEK;
                    } else if (Math.abs(dy) > threshold) {
                        if (touchStart.x < v.getWidth() / 2) {
                            touchMode = MODE.BRIGHTNESS;
                        } else {
                            touchMode = MODE.VOLUME;
                        }
                    }
                } else if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    if (touchMode == MODE.BRIGHTNESS) {
                        Window window = this.getWindow();
                        WindowManager.LayoutParams layout = window.getAttributes();
                        // screenBrightness is a 0..1 fraction, so it is handled as 0..100 here and
                        // each applied move event shifts it by one unit. A negative value, meaning
                        // the system default, starts from the system brightness setting.
                        float current = layout.screenBrightness;
                        if (current < 0) {
                            current = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                        }
                        // Moving up raises brightness by one unit and moving down lowers it. For
                        // example, 0.5 becomes 50 + 1 = 51, clamped to 0..100, and is stored as
                        // 0.51.
                        float brightness = current * 100 + ((dy < 0) ? 1 : -1);
                        if (brightness > 100) {
                            brightness = 100;
                        } else if (brightness < 0) {
                            brightness = 0;
                        }
                        layout.screenBrightness = brightness / 100;
                        window.setAttributes(layout);
                        showOverlayToast(brightnessIcon, String.valueOf((int) brightness));
                    } else if (touchMode == MODE.VOLUME) {
                        // For example, with a maximum index of 15, maxVolume is 1500 and step is
                        // 33. Three upward moves from 700 give 799, still index 7, and a fourth
                        // gives 832, index 8. The flag 0 shows no system volume UI.
                        int step = maxVolume / 45;
                        currentVolume += dy < 0 ? step : -step;
                        if (currentVolume > maxVolume) {
                            currentVolume = maxVolume;
                        } else if (currentVolume < 0) {
                            currentVolume = 0;
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / 100, 0);
                        showOverlayToast(volumeIcon, String.valueOf(currentVolume / 100));
                    } else {
                        int progress = seekBar.getProgress();
                        // Each move shifts by 1% of the seek bar max; for example, a max of 120000
                        // gives steps of 1200. A backward move that would land below one step goes
                        // straight to 0.
                        int step = seekBar.getMax() / 100;
                        progress += dx > 0 ? step : -step;
                        if (progress > seekBar.getMax()) {
                            progress = seekBar.getMax();
                        } else if (progress < step) {
                            progress = 0;
                        }
                        if (mediaPlayer != null) {
                            mediaPlayer.seekTo(progress);
                        }
                        seekBar.setProgress(progress);

                        if (dx > 0) {
                            showOverlayToast(seekForwardIcon, formatTime(progress));
                        } else {
                            showOverlayToast(seekBackIcon, formatTime(progress));
                        }
                    }
                    // The reference point moves forward only after an applied step, so the next
                    // delta is measured from here.
                    touchStart.x = x;
                    touchStart.y = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the threshold is a tap. It toggles playback, or in
                // fullscreen the control bar.
                if (touchMode == MODE.NUL) {
                    onTouchTap();
                }
                break;
        }
        // Every event is consumed, so this listener gets the whole gesture from down to up.
        return true;
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        // While landscape is requested, back leaves fullscreen instead of leaving the activity;
        // the pending auto-hide is cancelled first.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            handler.removeMessages(VIDEO_HIDE_BOTTOMBAR);
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    // start helper methods

    public void exitFullscreen() {
        // XOR flips the three flags that enterFullscreen set, so each one is cleared only if it is
        // currently set. FLAG_FULLSCREEN on the window is cleared directly.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int flag = this.getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // toggle navigation bar
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flag ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        this.getWindow().getDecorView()
                .setSystemUiVisibility(flag);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setFullscreen(false) runs before showBottomBar, so no auto-hide is scheduled and the bar
        // stays visible in portrait.
        this.setFullscreen(false);
        this.showBottomBar();
        fullscreenButton.setImageResource(R.drawable.video_full_open);
    }

    private void enterFullscreen() {
        // Forces landscape and adds the hide-navigation, fullscreen and sticky-immersive flags to
        // the existing visibility flags. The bar stays as it is, and no auto-hide is scheduled
        // here.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        int flag = this.getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(flag);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setFullscreen(true);
        fullscreenButton.setImageResource(R.drawable.video_full_close);
    }


    private void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.previewContainer.getLayoutParams();
        if (fullscreen) {
            // Calling this with true twice in a row would save the already zeroed margin, and
            // exiting would then restore 0.
            this.savedBottomMargin = params.bottomMargin;
            params.bottomMargin = 0;
            bottomBar.setBackgroundColor(getResources().getColor(R.color.public_color_0F0F0F));
        } else {
            params.bottomMargin = this.savedBottomMargin;
            bottomBar.setBackgroundColor(getResources().getColor(R.color.public_color_0F0F0F));
        }
        this.previewContainer.setLayoutParams(params);
    }

    private void onTouchTap() {
        // Outside fullscreen a tap toggles playback; in fullscreen it shows or hides the control
        // bar.
        if (!this.fullscreen) {
            this.togglePlayPause();
        } else {
            if (this.bottomBar.getVisibility() == View.VISIBLE) {
                this.hideBottomBar();
            } else {
                this.showBottomBar();
            }
        }
    }

    public void hideBottomBar() {
        bottomBar.setVisibility(View.INVISIBLE);
        // Hiding cancels the pending auto-hide, so a later showBottomBar starts a fresh six-second
        // timer.
        handler.removeMessages(VIDEO_HIDE_BOTTOMBAR);
    }

    public void showBottomBar() {
        // Only in fullscreen does showing the bar start a six-second auto-hide; any earlier timer
        // is replaced.
        if (this.fullscreen) {
            handler.removeMessages(VIDEO_HIDE_BOTTOMBAR);
            handler.sendEmptyMessageDelayed(VIDEO_HIDE_BOTTOMBAR, 6000);
        }
        // Raising the bar keeps it drawn above the video's sibling views inside the same parent.
        bottomBar.bringToFront();
        bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_video_common_title_back || v.getId() == R.id.tv_video_common_title_name) {
            onBackPressed();
        }
    }

    /**
     * Gesture modes for onTouch; NUL means no mode has been chosen yet.
     */
    enum MODE {
        NUL, BRIGHTNESS, VOLUME, SEEK
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Holds the activity through a WeakReference, so delayed messages such as the 15-second and
     * 6-second timers don't keep a destroyed activity reachable.
     */
    static final class MessageHandler extends Handler {

        private final WeakReference<VideoActivity> activityRef;

        MessageHandler(VideoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoActivity activity = this.activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity != null) {
                activity.handleVideoMessage(msg);
            }
        }
    }
}
