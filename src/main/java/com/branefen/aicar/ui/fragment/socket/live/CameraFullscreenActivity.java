/*
 * Hosts the live camera view full screen. onCreate hides the system bars and the action bar and
 * keeps the screen on. Each onResume switches the view to fullscreen mode, shows its controls and
 * starts the preview.
 */
package com.branefen.aicar.ui.fragment.socket.live;

import androidx.appcompat.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.branefen.aicar.R;

public class CameraFullscreenActivity extends AppCompatActivity {
    private CameraViewLive cameraView;
    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_fullscreen);

        // set full screen mode
        int visibility;
        // The current flags are read and OR'd so that existing visibility bits are kept, and each
        // flag is added only on the API level that defines it.
        visibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Sticky immersive mode lets a swipe reveal the bars briefly, then hides them again
            // without clearing the flags.
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        cameraView = findViewById(R.id.camera_view);

        // Keeps the display awake while the camera view is shown, so the live preview does not
        // time out.
        cameraView.setKeepScreenOn(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // This runs on every resume, including a return from the background, so fullscreen mode,
        // controls and preview are set up again in this order.
        cameraView.setFullscreenMode();
        cameraView.showControls();
        cameraView.startPreview2();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
