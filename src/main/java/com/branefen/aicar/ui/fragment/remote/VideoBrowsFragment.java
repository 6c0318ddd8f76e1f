/*
 * Plays one video URL from the fragment arguments in an embedded player, starting one second after
 * the view is built and stopping when the fragment pauses. onCreate copies the URL, an integer
 * type and an optional time range and camera id into fields. The delayed start sits on a Handler
 * as a Runnable, so onDestroyView can cancel it before releasing the player. When the type is 2,
 * teardown sends a remote look-back URL request built from the stored range and camera id. A back
 * press first leaves fullscreen.
 */
package com.branefen.aicar.ui.fragment.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.libaccount.RemoteApiManager;
import com.branefen.libaccount.http.inface.dvr4G.RemoteLookBackVideoUrlCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

public class VideoBrowsFragment extends BaseFragment implements View.OnClickListener, RemoteLookBackVideoUrlCallBack {

    private Context mContext;
    private String videoUrl;
    /**
     * Only the value 2 triggers the look-back request in onDestroyView; 0 is used when the
     * argument is absent.
     */
    private int nextVideoUrlType = 0;
    private GlVideoPlayerView detailPlayer;
    private String beginTime;
    private String endTime;
    private String cameraId;
    private Handler playHandler;
    /**
     * Kept as one final instance so the object given to postDelayed is the same one
     * removeCallbacks later removes.
     */
    private final Runnable playRunnable = this::playUrl;

    /**
     * Only the URL and type are stored here, so the begin, end and camera keys read in onCreate
     * fall back to their defaults.
     */
    public static VideoBrowsFragment newInstanceWithUrl(String videoUrl, int type) {
        VideoBrowsFragment fragment = new VideoBrowsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        bundle.putInt("video_url_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoBrowsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoUrl = getArguments().getString("video_url");
            nextVideoUrlType = getArguments().getInt("video_url_type", 0);
            beginTime = getArguments().getString("video_beginTime", "");
            endTime = getArguments().getString("video_endTime", "");
            cameraId = getArguments().getString("video_camera_id", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_brows, container, false);
        mContext = getActivity();
        initViews(view);
        // A Handler built with no Looper binds to the calling thread's looper, here the main
        // thread, so playUrl runs on the UI thread.
        playHandler = new Handler();
        // Playback is queued for 1000 ms after the view is created; if the view is destroyed
        // within that second, onDestroyView drops the pending start.
        playHandler.postDelayed(playRunnable, 1000);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.ll_return_view).setOnClickListener(this);
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleName = view.findViewById(R.id.tv_common_title_name);
        titleName.setOnClickListener(this);
        titleName.setText(R.string.my_message_media_show);
        detailPlayer = view.findViewById(R.id.detail_player);
        detailPlayer.setRecordState(false);
        detailPlayer.setShowFullscreenBtn(false);
        // setShowType is a static setting of the player library, so value 0 applies to every
        // player in the process, not just this one.
        GSYVideoType.setShowType(0);
    }

    private void playUrl() {
        detailPlayer.setNormalUrlAndPlayNow(videoUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoBrowsFragment");
        detailPlayer.stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoBrowsFragment");
    }

    @Override
    public boolean onBackPressedSupport() {
        // If the player was in fullscreen it consumes the back press and the fragment stays open.
        if (detailPlayer.backFromFullscreen(getContext())) {
            return true;
        }
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playHandler != null) {
            // Removing the pending start before release keeps playUrl from running against a
            // released player.
            playHandler.removeCallbacks(playRunnable);
        }
        detailPlayer.release();
        if (nextVideoUrlType == 2) {
            // The fragment is passed as both the second and third argument, and the outcome
            // arrives through the two callback methods below.
            RemoteApiManager.getInstance().getRemoteLookBackVideoUrl("2", beginTime, endTime, cameraId, this, this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_common_back || id == R.id.ll_return_view || id == R.id.tv_common_title_name) {
            // The cast requires the host activity to implement ISupportActivity; otherwise it
            // throws ClassCastException.
            if (getActivity() != null)
                ((ISupportActivity) getActivity()).onBackPressed();
        }
    }

    @Override
    public void onRemoteLookBackVideoUrlSuccess(String videoUrl) {

    }

    @Override
    public void onRemoteLookBackVideoUrlFailure(int errorCode, String error) {

    }
}
