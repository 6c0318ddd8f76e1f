/*
 * Lets the user trim a local video to at most 30 seconds, change its speed, mix in a bundled music
 * track and compress it, then hands the result to TravelVideoSubmitActivity. onCreate reads the
 * video path from the intent, copies the music and watermark assets to external storage, probes
 * the video with RxFFmpeg and, for videos longer than 30 s, builds a scrollable thumbnail timeline
 * whose first visible frame sets the trim start. Pressing complete runs a chain of asynchronous
 * FFmpeg commands. Each step's subscriber calls back into the activity, which copies output to
 * temp and starts the next step in the order trim, speed, music, compress, submit. The compressed
 * flag records whether any step has finished, so later steps read the temp file instead of the
 * original input.
 */
package com.branefen.aicar.ui.activity.travel;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.mobile.framework.app.ui.BaseAppCompatActivity;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.TailorMusicAdapter;
import com.branefen.aicar.adapter.ThumbnailAdapter;
import com.branefen.aicar.model.FrameInfo;
import com.branefen.aicar.model.LocalMusicInfo;
import com.branefen.aicar.util.FfmpegCommands;
import com.branefen.aicar.ui.views.ProgressView;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.http.entity.travelnote.MsgTravelSubmitSuccess;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.message.PushAgent;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegProgress;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.Flowable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every clickable view in the layout reports to onClick, which switches on the view id. Playback,
 * the panels and the progress dialog all live in this one screen.
 */
public class VideoTailorToolActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /************************************************** 常量定义 *****************************************************/

    private static final String TAG = "VideoTailorToolActivity";

    /**
     * Root for everything this screen writes. Each video gets a subfolder named after its base
     * name, holding output, temp and a photo folder for thumbnails.
     */
    private static final String workDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "AiCar" + File.separator + "Tailor" + File.separator;

    /**
     * At 0.34 frames per second there is one thumbnail about every 2.94 s, so a 60 s video yields
     * roughly 20 thumbnails.
     */
    private static double frameRate = 0.34;  //缩略图帧率
    /**
     * Starts at 30 and is lowered by updateTrimRange when fewer than 30 s remain after the chosen
     * start.
     */
    private static int clipSeconds = 30;//视频裁剪时长

    /**
     * Bundled music is copied here so its path can be handed to the FFmpeg mix command.
     */
    private String musicDir = workDir + "Music" + File.separator;

    /************************************************** 业务逻辑相关数据 *****************************************************/
    private static String inputPath; //输入路径
    /**
     * These paths are static, so they are shared by every instance and overwritten each time
     * readIntentData succeeds.
     */
    private static String outputPath; //输出路径
    /**
     * Holds a copy of the latest step's output, so the next step can read it while writing output
     * again.
     */
    private static String tempPath; //临时路径
    private static String thumbnailDir;  //缩略图目录
    private static String fileExt = null;            //文件扩展后缀
    private String fileBaseName = null;       //文件标题(无后缀)

    /**
     * Taken from the probe's duration value with the fraction dropped. durationSeconds above 30
     * decides whether trimming and the timeline are offered.
     */
    private long durationMs = 0; //视频时长(ms)
    private double durationSeconds; //视频时长

    /**
     * fileSizeMb is refreshed from the output after every step and decides whether compression
     * runs. originalSizeMb keeps the size measured at probe time for the progress estimate.
     */
    private double fileSizeMb = 0; //视频大小
    private double originalSizeMb = 0; //视频大小
    private int videoWidth = 0; //视频宽度
    private int videoHeight = 0;//视频高度
    /**
     * Passed to the speed and mix commands so they can build the command for a video with or
     * without an audio stream.
     */
    private boolean hasAudio;
    /**
     * Stays at -1 until the first scroll callback, so the initial layout of the timeline is not
     * counted as an edit.
     */
    private int lastFramePosition = -1;

    private int startSecond = 0; //裁剪开始时间(秒)
    /**
     * Chosen once from the probed file size by updateCompressLevel and handed to the compress
     * command as a string.
     */
    private int compressLevel = 30; //默认压缩等级
    /**
     * Set by markEdited when any FFmpeg step finishes. Later steps then read tempPath, and
     * openSubmitPage sends outputPath instead of the original input.
     */
    private boolean compressed = false;
    /**
     * Index into musicList, with -1 meaning no music; this skips the mixing step.
     */
    private int selectedMusicIndex = -1;
    /**
     * Holds 1, 15 or 2, set by the three speed buttons; applySpeedCommand turns the value into
     * video and audio factors.
     */
    private int speedIndex = 1; //默认速度

    /**
     * submitted lets a second complete press with no changes reopen the submit page without
     * re-encoding. edited decides whether back asks for confirmation.
     */
    private boolean submitted = false;
    private boolean edited = false;


    /**
     * Shared with thumbnailAdapter, so loadThumbnailList refills this same list instead of
     * replacing it.
     */
    private List<FrameInfo> frameList;
    private ThumbnailAdapter thumbnailAdapter;
    private List<LocalMusicInfo> musicList;
    private TailorMusicAdapter musicAdapter;

    /**
     * Previews the selected track straight from the assets. A new player replaces and releases the
     * old one on each selection.
     */
    private MediaPlayer musicPlayer;
    private AssetManager assetManager;

    private ImageView backButton;
    private TextView completeButton;
    private GlVideoPlayerView videoPlayer;
    private LinearLayout thumbnailLayout;
    private TextView startTimeText;
    private TextView endTimeText;
    private RecyclerView frameRecycler;
    private RelativeLayout bottomBlock;
    private LinearLayout bottomControl;
    private TextView tailorButton;
    private TextView speedButton;
    private TextView musicButton;
    private RelativeLayout speedPanel;
    private ImageView speedCloseButton;
    private TextView speed1xButton;
    private TextView speed1p5xButton;
    private TextView speed2xButton;
    private RelativeLayout musicPanel;
    private ImageView musicCloseButton;
    private SeekBar originalMusicSeekBar;
    private SeekBar dubMusicSeekBar;
    private TextView originalMusicProgressText;
    private TextView dubMusicProgressText;
    private RecyclerView musicRecycler;

    /************************************************** 弹框对象 ************************************************************/
    private AlertDialog progressDialog;
    /**
     * Inflated into progressDialog once. updateProgress and the animator write into its text and
     * ProgressView.
     */
    private View progressDialogView;
    private TextView progressText;
    private ProgressView progressView;
    private ValueAnimator progressAnimator;
    /**
     * Confirmation shown on back when there are unsaved edits; its positive button finishes the
     * activity.
     */
    private GlDialog exitDialog;

    /************************************************** 功能对象 ************************************************************/
    private ThumbnailSubscriber thumbnailSubscriber; //缩略图获取
    /**
     * Each field holds the subscriber of the latest run of that step, so onDestroy can dispose any
     * that may still be running.
     */
    private TailorSubscriber tailorSubscriber;//裁剪
    private SpeedSubscriber speedSubscriber;//调速
    private DubSubscriber dubSubscriber;//配乐
    private CompressSubscriber compressSubscriber;//压缩
    private WatermarkSubscriber watermarkSubscriber;//添加水印

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tailor_tool_new);

        assetManager = getResources().getAssets();

        // The pure black status bar only takes effect on API 23 and above.
        setStatusBarColor3(Color.BLACK);
        // Runs before readIntentData, so the first-launch wipe of the Tailor folder cannot delete
        // the folders that readIntentData creates.
        checkFirstOpen();
        readIntentData(getIntent());
        // readIntentData calls onBackPressed on bad input, and with nothing edited that finishes
        // the activity. Returning here keeps the rest of setup from running with null paths.
        if (isFinishing()) {
            return;
        }
        // Must come before initViews, because the music adapter is built on musicList.
        loadMusicAssets();
        initViews();
        // Passing true makes the probe detect the audio stream and lets thumbnails be extracted
        // for long videos.
        setupTimeline(true, inputPath);
        // Only loads the file into the player. Playback starts when the user taps it.
        playVideo(inputPath);

        // The guard keeps a second registration from throwing if onCreate runs again on the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        PushAgent.getInstance(this).onAppStart();
    }

    private void checkFirstOpen() {
        // The MMKV flag defaults to true, so the Tailor folder is wiped only on the very first
        // open. Later opens keep the cached music and thumbnails.
        boolean isFirst = MmkvStore.getBoolean("is_video_tailor_open_first", true);
        if (isFirst) {
            boolean result = deleteRecursively(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "AiCar" + File.separator + "Tailor"));
            LogUtils.i(TAG, "result = " + result);
            MmkvStore.putBoolean("is_video_tailor_open_first", false);
        }
    }

    private void readIntentData(Intent intent) {
        // filepath is joined directly with filename below, so it must already end with a
        // separator.
        String videoPath = intent.getStringExtra("filepath");
        String videoName = intent.getStringExtra("filename");
        LogUtils.i(TAG, "getData() -- path = " + videoPath + "  ,  name = " + videoName);

        fileBaseName = null;
        fileExt = null;
        // The name splits at its last dot: "a.b.mp4" gives "a.b" and "mp4". A missing name or one
        // without an extension leaves fileBaseName null and the screen closes.
        String[] array = TextUtils.isEmpty(videoName) ? new String[0] : videoName.split("\\.(?=[^.]*$)");
        if (array.length == 2) { //后缀存在
            fileBaseName = array[0];
            fileExt = array[1];
        }

        // All three must be non-empty. A name without an extension fails here through
        // fileBaseName.
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(videoName) || TextUtils.isEmpty(fileBaseName)) {
            Toast.makeText(this, "本地文件异常,请重试 !", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            // No separator is inserted: "/sdcard/DCIM/" plus "a.mp4" gives "/sdcard/DCIM/a.mp4".
            inputPath = videoPath + videoName;
            //输出路径
            outputPath = workDir + fileBaseName + "/output." + fileExt;

            //临时路径
            tempPath = workDir + fileBaseName + "/temp." + fileExt;

            thumbnailDir = workDir + fileBaseName + "/photo/";
            File thumbnailFile = new File(thumbnailDir);

            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            // mkdirs also creates the per-video parent folder, which the trim and other steps
            // write output into.
            if (!thumbnailFile.exists()) {
                thumbnailFile.mkdirs();
            }

            LogUtils.w(TAG, "inputVideoPath = " + inputPath);
            LogUtils.w(TAG, "outputVideoPath = " + outputPath);
            LogUtils.w(TAG, "tempVideoPath = " + tempPath);
            LogUtils.w(TAG, "thumbnailPath = " + thumbnailDir);

        }
    }

    private void loadMediaInfo(boolean needAudio, String videoPath) {
        // getMediaInfo returns "key=value" pairs joined by ";". Pairs that do not split into
        // exactly two parts are skipped.
        String mediaInfo = RxFFmpegInvoke.getInstance().getMediaInfo(videoPath);
        LogUtils.i(TAG, "mediaInfo = " + mediaInfo);

        Map<String, String> infoMap = new HashMap<>();
        String[] array = mediaInfo.split(";");
        for (int i = 0; i < array.length; i++) {
            String[] array2 = array[i].split("=");
            if (array2.length == 2) {
                infoMap.put(array2[0], array2[1]);
            }
        }
        // Only the part before the first dot is kept: "duration=65432.7" gives durationMs 65432
        // and durationSeconds 65.432. The duration, width and height keys must be present and
        // numeric.
        durationMs = Long.parseLong(infoMap.get("duration").split("\\.")[0]);
        durationSeconds = durationMs / 1000.0;
        // The size must be read before updateCompressLevel, which depends on it. originalSizeMb
        // then copies it before any later step changes fileSizeMb.
        readFileSize(videoPath);

        updateCompressLevel();

        originalSizeMb = fileSizeMb;

        videoWidth = Integer.parseInt(infoMap.get("videostream_codecpar_width"));
        videoHeight = Integer.parseInt(infoMap.get("videostream_codecpar_height"));

        // When needAudio is false, hasAudio keeps the value from the earlier probe.
        if (needAudio) {
            hasAudio = "audio".equals(infoMap.get("audiostream_codecpar_codec_type"));
        }
    }

    /**
     * Sets fileSizeMb in MiB from the stream's available() count, e.g. 52,428,800 gives 50.0. A
     * missing file or an IOException leaves the previous value in place.
     */
    private void readFileSize(String videoPath) {
        File videoFile = new File(videoPath);
        if (videoFile.exists()) {
            try {
                FileInputStream fis = new FileInputStream(videoFile);
                fileSizeMb = fis.available() * 1.0 / 1024 / 1024;
                LogUtils.v(TAG, "videoSize = " + fileSizeMb);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the size to a level: above 150 MB gives 42, (100, 150] gives 40, (50, 100] gives 37,
     * (30, 50] gives 32, and anything else gives 30. An 80 MB file gets 37. It is only called from
     * loadMediaInfo, so the level follows the size at probe time.
     */
    private void updateCompressLevel() {
        if (fileSizeMb > 150) {
            compressLevel = 42;
        } else if (fileSizeMb > 100 && fileSizeMb <= 150) {
            compressLevel = 40;
        } else if (fileSizeMb > 50 && fileSizeMb <= 100) {
            compressLevel = 37;
        } else if (fileSizeMb > 30 && fileSizeMb <= 50) {
            compressLevel = 32;
        } else {
            compressLevel = 30;
        }
    }

    /**
     * Each file under assets/music is copied once and gets one list entry, in the order
     * assets.list returns them. A failed listing leaves musicList empty. The watermark is copied
     * either way.
     */
    private void loadMusicAssets() {
        musicList = new ArrayList<>();
        try {
            String[] fileList = assetManager.list("music");
            if (fileList != null && fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    copyMusicAsset(fileList[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        copyWatermarkAsset();
    }

    private void copyMusicAsset(String fileName) {
        try {
            String targetPath = musicDir + fileName;
            File targetFile = new File(targetPath);
            // An existing copy is not overwritten but is still listed, so the list is the same
            // whether or not the file was copied on this run.
            if (targetFile.exists()) {
                addMusicInfo(fileName);
                return;
            }
            targetFile.getParentFile().mkdirs();
            targetFile.createNewFile();

            InputStream is = getResources().getAssets().open("music/" + fileName);
            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while (-1 != (byteCount = is.read(buffer))) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.flush();
            fos.close();
            addMusicInfo(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyWatermarkAsset() {
        try {
            String targetPath = workDir + "Watermark" + File.separator;
            String fileName;
            // Which watermark image gets copied depends on the build's source constant. It is
            // copied at most once, because an existing file returns early.
            if (AppSrcConst.aicarLifeSource == AppSrcConst.currentSource) {
                fileName = "watermark_aicarlife.png";
            } else {
                fileName = "watermark_aicar.png";
            }
            targetPath = targetPath + fileName;

            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                return;
            }
            targetFile.getParentFile().mkdirs();
            targetFile.createNewFile();

            InputStream is = getResources().getAssets().open(fileName);

            FileOutputStream fos = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int byteCount;
            while (-1 != (byteCount = is.read(buffer))) {
                fos.write(buffer, 0, byteCount);
            }
            is.close();
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The title is the text before the first dot, so "Pop.mp3" becomes "Pop". The cover is picked
     * by file name prefix, and an unknown prefix leaves it unset.
     */
    private void addMusicInfo(String fileName) {
        LocalMusicInfo musicInfo = new LocalMusicInfo();
        musicInfo.setPath(musicDir + fileName);
        musicInfo.setTitle(fileName.split("\\.")[0]);
        musicInfo.setFileName(fileName);

        if (fileName.startsWith("Horizon")) {
            musicInfo.setCoverResId(R.drawable.icon_music_cover_horizon);
        } else if (fileName.startsWith("Pop")) {
            musicInfo.setCoverResId(R.drawable.icon_music_cover_pop);
        } else if (fileName.startsWith("Serenity")) {
            musicInfo.setCoverResId(R.drawable.icon_music_cover_serenity);
        } else if (fileName.startsWith("Gente")) {
            musicInfo.setCoverResId(R.drawable.icon_music_cover_still);
        }
        musicList.add(musicInfo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                // The short-interval click guard drops repeated taps so the dialog or back action
                // cannot fire twice.
                if (ClickUtils.isFastClickShort()) return;
                if (edited) {
                    if (!exitDialog.isShowing()) {
                        exitDialog.show();
                    }
                } else {
                    onBackPressed();
                }
                break;
            }
            case R.id.tv_complete: {
                if (ClickUtils.isFastClickShort()) return;
                // The processing chain runs only once storage permission is granted; otherwise a
                // toast explains that saving is not possible.
                Permissions.requestStoragePermissionsOrRun(this, () -> onCompleteClicked(), () -> showNoStorageToast());
                break;
            }
            case R.id.tv_tailor: {
                // Runs a trim on its own, outside onCompleteClicked. When it finishes,
                // onTailorFinished still continues into the speed, music and compress steps.
                startTailor();
                break;
            }
            case R.id.tv_speed_times_1: {
                // The chosen speed's button is disabled to mark it as current, and
                // setSpeedOptionsEnabled also sets edited.
                speedIndex = 1;
                setSpeedOptionsEnabled(false, true, true);
                break;
            }
            case R.id.tv_speed_times_1p5: {
                // 15 is the code for 1.5x; applySpeedCommand maps it to a video factor of 0.666
                // and an audio tempo of 1.5.
                speedIndex = 15;
                setSpeedOptionsEnabled(true, false, true);
                break;
            }
            case R.id.tv_speed_times_2: {
                speedIndex = 2;
                setSpeedOptionsEnabled(true, true, false);
                break;
            }
            case R.id.iv_music_modify_close: {
                // Closing the music panel pauses the preview, but the selection is kept.
                if (null != musicPlayer && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                hideMusicPanel();
                break;
            }
            case R.id.iv_speed_modify_close: {
                hideSpeedPanel();
                break;
            }
            case R.id.tv_speed_adjust: {
                // The complete button is hidden while a panel is open and shown again by
                // hideSpeedPanel or hideMusicPanel.
                completeButton.setVisibility(View.GONE);
                showSpeedPanel();
                break;
            }
            case R.id.tv_music_config: {
                completeButton.setVisibility(View.GONE);
                showMusicPanel();
                break;
            }
            // Tapping the bottom block closes whichever panel is open and pauses the music
            // preview.
            case R.id.layout_bottom_block: {
                if (null != musicPlayer && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }
                hideSpeedPanel();
                hideMusicPanel();
                break;
            }
        }
    }

    private void showNoStorageToast() {
        Toast.makeText(this, "未授权存储权限，无法保存", Toast.LENGTH_SHORT).show();
    }

    private void onCompleteClicked() {
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }
        // The chain runs again when nothing has been submitted yet or something changed since.
        // Otherwise the earlier result is reopened as it is.
        if (!submitted || edited) { //未提交
            // Resetting the flag makes the first step of this run read the original input rather
            // than a leftover temp file.
            compressed = false;
            startProcessing();
            dispatchNextStep();
        } else {
            openSubmitPage();
        }
    }

    /**
     * Shows one estimated percentage in the dialog before the chain starts. Example: a 60 s, 40 MB
     * video at 2x with music gives videoSize 40*30/60 = 20. That is 4 for trimming, plus 30 for
     * speed (size not above 20), plus 5 for music, plus 6 for compression, so 45%.
     */
    private void startProcessing() {
        int totalProgress;

        //0.裁剪
        if (durationSeconds > 30) {
            totalProgress = 4;
        } else {
            totalProgress = 1;
        }
        //裁剪前size
        double videoSize;
        if (durationSeconds > 30) {
            // The expected trimmed size scales the original by the kept fraction of the duration,
            // using the current clipSeconds.
            videoSize = originalSizeMb * clipSeconds / durationSeconds;
        } else {
            videoSize = originalSizeMb;
        }

        //1.调速
        if (speedIndex != 1) { //调速压缩
            if (videoSize > 40) {
                totalProgress = totalProgress + 30 + 30 + 30;
            } else if (videoSize > 30 && videoSize <= 40) {
                totalProgress = totalProgress + 25 + 25 + 20;
            } else if (videoSize > 20 && videoSize <= 30) {
                totalProgress = totalProgress + 20 + 20 + 10;
            } else {
                totalProgress = totalProgress + 15 + 15;
            }
        }

        //2.配乐
        if (selectedMusicIndex != -1) {
            totalProgress = totalProgress + 5;
        }

        //3.压缩
        if (durationSeconds < 30 && videoSize > 10) {
            if (videoSize > 40) {
                totalProgress = totalProgress + 6 + 6 + 6;
            } else if (videoSize > 30 && videoSize <= 40) {
                totalProgress = totalProgress + 5 + 5 + 5;
            } else if (videoSize > 20 && videoSize <= 30) {
                totalProgress = totalProgress + 4 + 4 + 4;
            } else {
                totalProgress = totalProgress + 3 + 3 + 3;
            }
        }
        if (durationSeconds > 30) {
            if (videoSize > 40) {
                totalProgress = totalProgress + 5 + 5 + 5;
            } else if (videoSize > 30 && videoSize <= 40) {
                totalProgress = totalProgress + 4 + 4 + 4;
            } else if (videoSize > 20 && videoSize <= 30) {
                totalProgress = totalProgress + 3 + 3 + 3;
            } else {
                totalProgress = totalProgress + 2 + 2 + 2;
            }
        }
        updateProgress("视频剪辑中，请稍候", totalProgress);
    }

    private void dispatchNextStep() {
        // Videos up to 30 s skip trimming and start at the speed step.
        if (durationSeconds > 30) { //先裁剪
            startTailor();
        } else { //直接调速
            processSpeedStep();
        }

    }

    /**
     * Each process step either starts its FFmpeg command, whose subscriber later calls the next
     * step, or calls the next step directly when there is nothing to do.
     */
    private void processSpeedStep() { //调速
        if (speedIndex != 1) {
            applySpeedCommand(speedIndex);
        } else { //速度没变，直接配乐
            processMusicStep();
        }
    }

    private void processMusicStep() { //配乐
        if (selectedMusicIndex != -1) { //配乐
            applyMusicCommand(musicList.get(selectedMusicIndex));
        } else { //无配乐，直接压缩
            processCompressStep();
        }
    }

    private void processCompressStep() { //压缩
        // fileSizeMb here is the size of the latest output, since every step re-reads it. At 10 MB
        // or less, compression is skipped and the submit page opens.
        if (fileSizeMb > 10) { //压缩
            if (!compressed) { //无裁剪
                runCompressCommand(inputPath, outputPath);
            } else {
                runCompressCommand(tempPath, outputPath);
            }
        } else {
            openSubmitPage();
        }
    }

    /**
     * The weak reference lets a running FFmpeg job finish without holding a closed activity.
     * Finishing continues the chain, while cancel or error only close the dialog, which stops the
     * chain at this step.
     */
    public static class TailorSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        public TailorSubscriber(VideoTailorToolActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                activity.onTailorFinished();
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.d(TAG, "视频裁剪 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "裁剪 ---  onCancel()");
                activity.dismissProgress();
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "裁剪 ---  onError()   message = " + message);
                activity.dismissProgress();
            }
        }
    }


    /**
     * Marks that output exists, then copies output to temp so the next step can read temp while
     * writing output. The refreshed size feeds the compress decision.
     */
    private void onTailorFinished() {
        LogUtils.d(TAG, "裁剪完成 ---  onFinish()");
        markEdited();
        copyFile(outputPath, tempPath);
        readFileSize(outputPath);
        processSpeedStep();
    }

    /**
     * Same callback pattern as TailorSubscriber; a finished speed change continues to the music
     * step.
     */
    public static class SpeedSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        public SpeedSubscriber(VideoTailorToolActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSpeedFinished();
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.d(TAG, "调速 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "调速 ---  onCancel()");
                activity.dismissProgress();
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "调速 ---  onError()   message = " + message);
                activity.dismissProgress();
            }
        }
    }

    /**
     * Copies output to temp and refreshes the size for the same reasons as onTailorFinished, then
     * moves on to mixing.
     */
    private void onSpeedFinished() {
        LogUtils.d(TAG, "调速完成 ---  onFinish()");
        markEdited();
        copyFile(outputPath, tempPath);
        readFileSize(outputPath);
        processMusicStep();
    }

    /**
     * Same callback pattern; a finished mix continues to the compress step.
     */
    public static class DubSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        public DubSubscriber(VideoTailorToolActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                activity.onDubFinished();
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.v(TAG, "配乐 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "配乐 ---  onCancel()");
                activity.dismissProgress();
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "配乐 ---  onError()   message = " + message);
                activity.dismissProgress();
            }
        }
    }


    /**
     * Copies output to temp and refreshes the size before the compress check reads fileSizeMb.
     */
    private void onDubFinished() {
        LogUtils.d(TAG, "配乐完成 ---  onFinish()");
        markEdited();
        copyFile(outputPath, tempPath);
        readFileSize(outputPath);
        processCompressStep();
    }

    /**
     * Same callback pattern; a finished compression ends the chain at the submit page.
     */
    public static class CompressSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        public CompressSubscriber(VideoTailorToolActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                activity.onCompressFinished();
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.v(TAG, "压缩 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "压缩 ---  onCancel()");
                activity.dismissProgress();
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "压缩 ---  onError()   message = " + message);
                activity.dismissProgress();
            }
        }
    }

    /**
     * The size is not refreshed here because no later step reads it.
     */
    private void onCompressFinished() {
        LogUtils.d(TAG, "压缩完成 ---  onFinish()");
        markEdited();
        copyFile(outputPath, tempPath);

        openSubmitPage();
    }

    /**
     * Follows the same callback pattern as the other subscribers; onFinish leads straight to the
     * submit page through onWatermarkFinished.
     */
    public static class WatermarkSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                activity.onWatermarkFinished();
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.v(TAG, "添加水印 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "添加水印 ---  onCancel()");
                activity.dismissProgress();
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "添加水印 ---  onError()   message = " + message);
                activity.dismissProgress();
            }
        }
    }

    private void onWatermarkFinished() {
        LogUtils.d(TAG, "添加水印完成 ---  onFinish()");
        markEdited();
        openSubmitPage();
    }


    /**
     * Closes the progress dialog before leaving, and sets submitted so a later complete press with
     * no edits reopens this page directly.
     */
    private void openSubmitPage() {
        dismissProgress();
        submitted = true;
        Intent intent = new Intent(VideoTailorToolActivity.this, TravelVideoSubmitActivity.class);
        // After any step the result is in output and is tagged "output". Otherwise the untouched
        // input is sent with its base name. The extension always comes from the input.
        if (compressed) {
            intent.putExtra("video_file_path", outputPath);
            intent.putExtra("flag_name", "output");

        } else {
            intent.putExtra("video_file_path", inputPath);
            intent.putExtra("flag_name", fileBaseName);
        }
        intent.putExtra("file_type", fileExt);
        startActivity(intent);
    }


    private void startTailor() {
        // The same 30 s limit as dispatchNextStep; shorter videos can be submitted without
        // trimming.
        if (durationSeconds <= 30) {
            Toast.makeText(this, "视频时长<=30s，可以直接发布哦！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the start and length last set by updateTrimRange from the timeline scroll position.
        runTailorCommand(inputPath, startSecond, clipSeconds, outputPath);
    }

    private void showSpeedPanel() {
        bottomControl.setVisibility(View.GONE);
        speedPanel.setVisibility(View.VISIBLE);
    }

    private void hideSpeedPanel() {
        completeButton.setVisibility(View.VISIBLE);
        speedPanel.setVisibility(View.GONE);
        bottomControl.setVisibility(View.VISIBLE);
    }

    /**
     * The video factor is the inverse of the audio tempo: code 2 gives "0.5" and "2", code 15
     * gives "0.666" and "1.5". Any other code keeps "1" for both.
     */
    private void applySpeedCommand(int speedIndex) {
        String speedV = "1";
        String speedA = "1";
        switch (speedIndex) {
            case 15:
                speedV = "0.666";
                speedA = "1.5";
                break;
            case 2:
                speedV = "0.5";
                speedA = "2";
                break;
            default:
                break;
        }
        // Reads temp when an earlier step of this run has finished, and the original input
        // otherwise.
        if (!compressed) { //无裁剪
            runSpeedCommand(inputPath, speedV, speedA, outputPath);
        } else { //有裁剪
            runSpeedCommand(tempPath, speedV, speedA, outputPath);
        }
    }

    /**
     * The three flags enable the 1x, 1.5x and 2x buttons in that order. edited is set here even on
     * the call from onResume, which clears it again straight after.
     */
    private void setSpeedOptionsEnabled(boolean v1, boolean v2, boolean v3) {
        speed1xButton.setEnabled(v1);
        speed1p5xButton.setEnabled(v2);
        speed2xButton.setEnabled(v3);
        edited = true;
    }

    private void showMusicPanel() {
        bottomControl.setVisibility(View.GONE);
        musicPanel.setVisibility(View.VISIBLE);
    }

    private void hideMusicPanel() {
        completeButton.setVisibility(View.VISIBLE);
        musicPanel.setVisibility(View.GONE);
        bottomControl.setVisibility(View.VISIBLE);
    }

    private void applyMusicCommand(LocalMusicInfo musicInfo) {
        // SeekBar progress is divided by 100, so the default 50 becomes a volume of 0.5 for both
        // the original sound and the music.
        double videoVolume = originalMusicSeekBar.getProgress() * 1.0 / 100;
        double musicVolume = dubMusicSeekBar.getProgress() * 1.0 / 100;
        if (!compressed) { //无裁剪
            runDubCommand(inputPath, musicInfo.getPath(), videoVolume, musicVolume, outputPath);
        } else { //有裁剪
            runDubCommand(tempPath, musicInfo.getPath(), videoVolume, musicVolume, outputPath);
        }
    }

    /**
     * thumbnailPath carries a %03d pattern that FFmpeg fills with 001, 002 and so on, one file per
     * extracted frame.
     */
    private void extractThumbnail(String srcVideoPath, int startTime, int duration, double frameRate, String thumbnailPath, String imageSize) {
        thumbnailSubscriber = new ThumbnailSubscriber(VideoTailorToolActivity.this);
        String startTimeFormat = formatTime(startTime, true);
        String[] commands = FfmpegCommands.buildFrameExtract(srcVideoPath, startTimeFormat, String.valueOf(duration), String.valueOf(frameRate), thumbnailPath, imageSize);

        Flowable<RxFFmpegProgress> rxJavaResult = RxFFmpegInvoke.getInstance().runCommandRxJava(commands);
        rxJavaResult.subscribe(thumbnailSubscriber);
    }

    /**
     * A new subscriber is created on each run and stored so onDestroy can dispose it. Both times
     * are passed as HH:MM:SS, so 30 becomes "00:00:30".
     */
    private void runTailorCommand(String srcVideoPath, int startTime, int duration, String resultVideoPath) {
        tailorSubscriber = new TailorSubscriber(VideoTailorToolActivity.this);

        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }
        String startTimeFormat = formatTime(startTime, true);
        String durationFormat = formatTime(duration, true);
        String[] commands = FfmpegCommands.buildCut(srcVideoPath, startTimeFormat, durationFormat, resultVideoPath);

        Flowable<RxFFmpegProgress> rxJavaResult = RxFFmpegInvoke.getInstance().runCommandRxJava(commands);
        rxJavaResult.subscribe(tailorSubscriber);
    }

    /**
     * The player is paused before encoding starts, as in every run command; hasAudio is passed on
     * to the speed command.
     */
    private void runSpeedCommand(String srcVideoPath, String speedV, String speedA, String resultVideoPath) {
        speedSubscriber = new SpeedSubscriber(VideoTailorToolActivity.this);
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }

        String[] commands = FfmpegCommands.buildSpeedChange(srcVideoPath, speedV, speedA, resultVideoPath, hasAudio);

        Flowable<RxFFmpegProgress> rxJavaResult = RxFFmpegInvoke.getInstance().runCommandRxJava(commands);
        rxJavaResult.subscribe(speedSubscriber);
    }

    /**
     * The mix is built from the video, the music file and the two volumes; hasAudio is passed on
     * to the command as well.
     */
    private void runDubCommand(String videoPath, String audioPath, double videoVolume, double audioVolume, String resultPath) {
        dubSubscriber = new DubSubscriber(VideoTailorToolActivity.this);
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }

        String[] commands = FfmpegCommands.buildAudioMix(videoPath, audioPath, videoVolume, audioVolume, resultPath, hasAudio);

        Flowable<RxFFmpegProgress> rxJavaResult = RxFFmpegInvoke.getInstance().runCommandRxJava(commands);
        rxJavaResult.subscribe(dubSubscriber);
    }

    /**
     * The level computed at probe time is passed as a string, e.g. "37".
     */
    private void runCompressCommand(String srcVideoPath, String resultVideoPath) {
        compressSubscriber = new CompressSubscriber(VideoTailorToolActivity.this);
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }

        String compression = String.valueOf(compressLevel);
        String[] commands = FfmpegCommands.buildCompress(srcVideoPath, resultVideoPath, compression);

        Flowable<RxFFmpegProgress> rxJavaResult = RxFFmpegInvoke.getInstance().runCommandRxJava(commands);
        rxJavaResult.subscribe(compressSubscriber);
    }

    /**
     * Splits seconds into fields and zero-pads each to two digits: 3725 gives "01:02:05", or
     * "02:05" without the hour. Hours of 100 and above print all their digits.
     */
    private String formatTime(int time, boolean needHour) {
        int hour = time / 3600;
        int minutes = (time - hour * 3600) / 60;
        int seconds = (time - hour * 3600) % 60;
        String formatHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        String formatMinutes = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String formatSeconds = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        if (needHour) {
            return formatHour + ":" + formatMinutes + ":" + formatSeconds;
        } else {
            return formatMinutes + ":" + formatSeconds;
        }
    }

    /**
     * 数量不足或全部删除
     */
    private void extractThumbnailsIfNeeded() {
        // Reuses existing thumbnails when the folder holds more than the expected count minus
        // three. A missing folder, an empty folder or too few files trigger a new extraction.
        File thumbnailFile = new File(thumbnailDir);
        boolean needExtract;
        if (!thumbnailFile.exists() || !thumbnailFile.isDirectory()) {
            needExtract = true;

        } else {
            File[] children = thumbnailFile.listFiles();
            // Expected count is duration times frame rate: a 60 s video expects 20.4, so 18 or
            // more existing files are reused.
            double totalCount = (durationSeconds * frameRate);
            if (children != null && children.length != 0 && children.length > totalCount - 3) {
                needExtract = false;

            } else {
                needExtract = true;
            }
        }
        if (needExtract) {
            // Extracts across the whole video at half the source resolution, e.g. 1920x1080
            // becomes "960x540". The duration is truncated to whole seconds.
            extractThumbnail(inputPath, 0, (int) durationSeconds, frameRate,
                    thumbnailDir + fileBaseName + "%03d.jpeg", videoWidth / 2 + "x" + videoHeight / 2);
        } else {
            loadThumbnailList();
        }
    }

    private void loadThumbnailList() {
        File file = new File(thumbnailDir);
        if (file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            // Clearing first lets the list be rebuilt after a fresh extraction without duplicates.
            frameList.clear();
            for (int i = 0; i < children.length; i++) {
                String thumbnailPath = children[i].getAbsolutePath();
                String numberName = thumbnailPath.split("\\.(?=[^.]*$)")[0];
                String numberFormat = numberName.substring(numberName.length() - 3);
                int frameIndex = Integer.parseInt(numberFormat) - 1;
                // The frame index comes from the last three characters before the last '.' of the
                // absolute path, so those three characters must be digits. The numbered file names
                // start at 001, hence the minus 1. Time is index / frameRate, truncated:
                // "...005.jpeg" gives index 4, 4 / 0.34 = 11.76, so 11 s.
                int timeSecond = (int) ((1 / frameRate) * frameIndex);
                frameList.add(new FrameInfo(thumbnailPath, frameIndex, timeSecond));
            }
            // listFiles gives no order, so frames are sorted by index to keep the timeline in time
            // order.
            Collections.sort(frameList, new Comparator<FrameInfo>() {
                @Override
                public int compare(FrameInfo f1, FrameInfo f2) {
                    return Integer.compare(f1.getFrameIndex(), f2.getFrameIndex());
                }
            });

            LogUtils.v(TAG, frameList.toString());
            // The adapter holds the same list object, so a notify is enough to redraw the
            // timeline.
            thumbnailAdapter.notifyDataSetChanged();
            thumbnailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets compressed, the flag that sends later steps to temp and the submit page to output.
     */
    private void markEdited() {
        compressed = true;
    }

    /**
     * Creates parent folders and overwrites newPath with the bytes of oldPath. Any exception is
     * only printed, and the caller's chain continues regardless.
     */
    private void copyFile(String oldPath, String newPath) {
        try {
            File tempFile = new File(newPath);
            if (!tempFile.exists()) {
                tempFile.getParentFile().mkdirs();
                tempFile.createNewFile();
            }

            FileInputStream fis = new FileInputStream(oldPath);
            FileOutputStream fos = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.flush();
            fos.close();
            LogUtils.v(TAG, "copyFile  finish!!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playVideo(String videoPath) {
        videoPlayer.setNormalUrlAndClickPlay("file://" + videoPath);
    }

    /*************************************************************************** 初始化 *********************************************************/

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        completeButton = (TextView) findViewById(R.id.tv_complete);
        completeButton.setOnClickListener(this);
        videoPlayer = (GlVideoPlayerView) findViewById(R.id.video_player);
        videoPlayer.setShowBackBtn(false);
        videoPlayer.setShowTitle(false);
        videoPlayer.setShowFullscreenBtn(false);
        videoPlayer.setIsTouchWidget(false);
        // The cover is set on the player before the timeline is built, and stays visible until
        // playback starts.
        loadCover(inputPath);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        thumbnailLayout = (LinearLayout) findViewById(R.id.layout_thumbnail_control);
        startTimeText = (TextView) findViewById(R.id.tv_tailor_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_tailor_end_time);
        frameRecycler = (RecyclerView) findViewById(R.id.rv_frame);

        // Kept final because the scroll listener below reads the first visible position from it.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);

        frameList = new ArrayList<>();
        thumbnailAdapter = new ThumbnailAdapter(R.layout.layout_item_thumbnail, frameList);
        thumbnailAdapter.setOnItemLongClickListener(new com.chad.library.adapter.base.listener.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                double time = frameList.get(position).getTimeSecond(); //当前选中帧的开始时间
                // Seeks to one thumbnail interval before the frame's time, in ms. A frame at 11 s
                // gives (11 - 2.94)*1000, about 8058 ms. Exactly 0 becomes 100 ms.
                int duration = (int) ((time - (1 / frameRate)) * 1000);
                if (duration == 0) {
                    duration = 100;
                }
                LogUtils.v(TAG, "onItemLongClick() -- position = " + position + " ,  time = " + time + "  progress = " + duration);
                videoPlayer.seekTo(duration);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        frameRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a change of the first visible frame moves the trim start. The first
                // callback, while lastFramePosition is still -1, sets the start without marking an
                // edit.
                if (lastFramePosition != layoutManager.findFirstVisibleItemPosition()) {
                    if (lastFramePosition != -1) {
                        edited = true;
                    }
                    lastFramePosition = layoutManager.findFirstVisibleItemPosition();
                    // The first visible thumbnail's time becomes the trim start, and
                    // updateTrimRange recomputes the length and the labels.
                    int startTime = frameList.get(lastFramePosition).getTimeSecond();
                    updateTrimRange(startTime);
                }
            }
        });
        frameRecycler.setAdapter(thumbnailAdapter);

        bottomBlock = (RelativeLayout) findViewById(R.id.layout_bottom_block);
        bottomBlock.setOnClickListener(this);
        bottomControl = (LinearLayout) findViewById(R.id.layout_bottom_control);
        tailorButton = (TextView) findViewById(R.id.tv_tailor);
        tailorButton.setOnClickListener(this);
        speedButton = (TextView) findViewById(R.id.tv_speed_adjust);
        speedButton.setOnClickListener(this);
        musicButton = (TextView) findViewById(R.id.tv_music_config);
        musicButton.setOnClickListener(this);
        speedPanel = (RelativeLayout) findViewById(R.id.layout_speed_modify);
        speedCloseButton = (ImageView) findViewById(R.id.iv_speed_modify_close);
        speedCloseButton.setOnClickListener(this);
        speed1xButton = (TextView) findViewById(R.id.tv_speed_times_1);
        speed1xButton.setOnClickListener(this);
        speed1p5xButton = (TextView) findViewById(R.id.tv_speed_times_1p5);
        speed1p5xButton.setOnClickListener(this);
        speed2xButton = (TextView) findViewById(R.id.tv_speed_times_2);
        speed2xButton.setOnClickListener(this);
        musicPanel = (RelativeLayout) findViewById(R.id.layout_music_modify);
        musicCloseButton = (ImageView) findViewById(R.id.iv_music_modify_close);
        musicCloseButton.setOnClickListener(this);
        originalMusicSeekBar = (SeekBar) findViewById(R.id.sb_original_music);
        originalMusicProgressText = (TextView) findViewById(R.id.tv_original_music_progress);
        originalMusicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the bar's value as text; the value itself is read only when the mix
                // command is built.
                originalMusicProgressText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        dubMusicProgressText = (TextView) findViewById(R.id.tv_dub_music_progress);
        dubMusicSeekBar = (SeekBar) findViewById(R.id.sb_dub_music);
        dubMusicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                dubMusicProgressText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicRecycler = (RecyclerView) findViewById(R.id.rv_tailor_music_list);
        musicRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        musicAdapter = new TailorMusicAdapter(R.layout.layout_item_tailor_music_info, musicList);
        musicAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // Any tap stops the preview. Tapping the selected track again clears the
                // selection; a new track replaces the old player with one that starts playing at
                // once.
                if (null != musicPlayer && musicPlayer.isPlaying()) {
                    musicPlayer.pause();
                }

                edited = true;

                if (selectedMusicIndex == position) {
                    selectedMusicIndex = -1;
                    musicAdapter.setSelectedPosition(-1);
                } else {
                    selectedMusicIndex = position;
                    musicAdapter.setSelectedPosition(position);
                    if (null != musicPlayer) {
                        musicPlayer.release();
                    }
                    musicPlayer = createMusicPlayer(musicList.get(position).getFileName());
                }
            }
        });
        musicRecycler.setAdapter(musicAdapter);

        initDialogs();
    }

    private void loadCover(String videoPath) {
        // Glide loads an image from the local video file into a fresh ImageView, with the default
        // cover drawable as placeholder and on error.
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        Glide.with(this).load(Uri.fromFile(new File(videoPath))).centerCrop()
                .error(R.drawable.icon_travel_video_cover_defult)
                .placeholder(R.drawable.icon_travel_video_cover_defult).into(imageView);
        videoPlayer.setThumbImageView(imageView);
    }

    /**
     * When checkThumbnail is true, the timeline becomes visible only once thumbnails are loaded.
     * When false, visibility is set right here from the duration.
     */
    private void setupTimeline(boolean checkThumbnail, String path) {
        loadMediaInfo(checkThumbnail, path);
        if (durationSeconds > 30) {
            // Long videos always start at 0, so the labels read 00:00 and 00:30 until the user
            // scrolls.
            startSecond = 0;
            updateTrimRange(startSecond);
            if (checkThumbnail) {
                extractThumbnailsIfNeeded(); //有裁剪需求才需获取
            }
        }
        if (!checkThumbnail) {
            if (durationSeconds > 30) {
                thumbnailLayout.setVisibility(View.VISIBLE);
            } else {
                thumbnailLayout.setVisibility(View.GONE);
            }
        }
    }


    /*************************************************************************** 弹框设置 *********************************************************/
    private void initDialogs() {
        // The dialog is created once and reused; the content view is inflated again on each call.
        if (null == progressDialog) {
            progressDialog = new AlertDialog.Builder(this).create();
        }
        progressDialogView = View.inflate(this, R.layout.layout_tailor_progress_dialog, null);
        progressText = (TextView) progressDialogView.findViewById(R.id.tv_progress);
        progressView = (ProgressView) progressDialogView.findViewById(R.id.progress);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setView(progressDialogView);

        // 创建自定义样式Dialog
        exitDialog = new GlDialog.Builder(this)
                .setCanceledOnTouchOutside(true)
                .setMessage(R.string.public_travel_video_tailor_cancel)
                .setNegativeButton(R.string.public_menu_cancel, null)
                .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> onExitConfirmed(dialog, which))
                .setCancelable(true)
                .buildConfirmDialog();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finish();
    }

    private void updateProgress(String text, int progress) {
        // The window background and the 270x160 dp size are applied only when the dialog is first
        // shown. Later calls just update the text and the percentage.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.width = DensityUtils.dp2px(this, 270);
            lp.height = DensityUtils.dp2px(this, 160);
            progressDialog.getWindow().setAttributes(lp);
        }
        progressText.setText(text);
        progressView.setContent(progress + "%", progress);
    }

    /**
     * Animates the shown percentage from 0 to 100 linearly, once, over the given time; 2.5 s gives
     * a 2500 ms run. The dialog is shown again if something closed it mid-run.
     */
    private void startProgressAnimation(float durationSeconds, String text) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
            Objects.requireNonNull(progressDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
            lp.width = DensityUtils.dp2px(this, 270);
            lp.height = DensityUtils.dp2px(this, 160);
            progressDialog.getWindow().setAttributes(lp);
        }
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration((long) (durationSeconds * 1000));
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setRepeatCount(0);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int progress = (int) animator.getAnimatedValue();
                progressText.setText(text);
                progressView.setContent(progress + "%", progress);
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Does nothing while the dialog is hidden. Otherwise any running animation is cancelled before
     * the dismiss, so its listener cannot reopen the dialog.
     */
    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            if (null != progressAnimator) {
                progressAnimator.cancel();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Clips to whatever remains when under 30 s. For a 65.4 s video, start 44 leaves 21.4, so the
     * length is 21 and the labels read 00:44 and 01:05. Start 10 gives 30 and the labels 00:10 and
     * 00:40.
     */
    private void updateTrimRange(int startSecond) {
        this.startSecond = startSecond;
        if (durationSeconds - startSecond < 30) {
            clipSeconds = (int) (durationSeconds - startSecond);
        } else {
            clipSeconds = 30;
        }
        startTimeText.setText(formatTime(startSecond, false));
        endTimeText.setText(formatTime(startSecond + clipSeconds, false));
    }

    /**
     * Plays straight from the assets file descriptor, with prepare blocking until the track is
     * ready. On IOException the player created so far is still returned.
     */
    private MediaPlayer createMusicPlayer(String fileName) {
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            AssetFileDescriptor descriptor = assetManager.openFd("music" + "/" + fileName);
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }

    /**
     * Deletes files and folders depth first, so each folder is emptied before its own delete. It
     * returns false only when the root does not exist, whatever the individual delete calls
     * return.
     */
    public boolean deleteRecursively(File rootFile) {
        if (rootFile.exists() == false) {
            return false;
        } else {
            if (rootFile.isFile()) {
                rootFile.delete();
            } else {
                if (rootFile.isDirectory()) {
                    File files[] = rootFile.listFiles();
                    for (File file : files) {
                        deleteRecursively(file);
                    }
                }
                rootFile.delete();
            }
        }
        return true;
    }


    private void setStatusBarColor3(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses both the video and the music preview so nothing keeps playing while the screen is
        // hidden.
        if (videoPlayer != null) {
            videoPlayer.pause2();
        }
        if (null != musicPlayer && musicPlayer.isPlaying()) {
            musicPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the return from the submit page, resets speed to 1x, clears the
        // music selection, sets both volumes to 50 and clears edited.
        setSpeedOptionsEnabled(false, true, true);
        edited = false;
        speedIndex = 1;
        selectedMusicIndex = -1;
        musicAdapter.setSelectedPosition(-1);
        dubMusicSeekBar.setProgress(50);
        originalMusicProgressText.setText(String.valueOf(dubMusicSeekBar.getProgress()));
        originalMusicSeekBar.setProgress(50);
        dubMusicProgressText.setText(String.valueOf(originalMusicSeekBar.getProgress()));
    }

    @Override
    public void onBackPressed() {

        // With edits, back toggles the confirmation dialog. Without edits it finishes at once.
        if (edited) {
            if (!exitDialog.isShowing()) {
                exitDialog.show();
            } else {
                exitDialog.dismiss();
            }
        } else {
            finish();
        }
    }

    /*********************************************************** EventBus ***************************************************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTravelSubmitSuccess(MsgTravelSubmitSuccess msg) {
        // A successful submit anywhere in the app closes this screen; the event is delivered on
        // the main thread.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both players and unregisters from the event bus. Then any subscriber still set
        // is disposed before RxFFmpeg is told to exit.
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        if (null != musicPlayer) {
            musicPlayer.release();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }


        //退出RxFFmpeg
        if (null != thumbnailSubscriber) {
            thumbnailSubscriber.dispose();
        }
        if (null != tailorSubscriber) {
            tailorSubscriber.dispose();
        }
        if (null != speedSubscriber) {
            speedSubscriber.dispose();
        }
        if (null != dubSubscriber) {
            dubSubscriber.dispose();
        }
        if (null != compressSubscriber) {
            compressSubscriber.dispose();
        }
        if (null != watermarkSubscriber) {
            watermarkSubscriber.dispose();
        }
        RxFFmpegInvoke.getInstance().exit();
    }


    /**
     * Reports extraction progress in the dialog, clamped to 0..100. On finish it fills the
     * timeline, closes the dialog and shows the thumbnail strip. Cancel and error are only logged.
     */
    public static class ThumbnailSubscriber extends RxFFmpegSubscriber {

        private WeakReference<VideoTailorToolActivity> activityRef;

        public ThumbnailSubscriber(VideoTailorToolActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.d(TAG, "缩略图提取完成 ---  onFinish()");
                activity.loadThumbnailList();
                activity.dismissProgress();
                activity.thumbnailLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onProgress(int progress, long progressTime) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.d(TAG, "缩略图提取 ---  onProgress()   progress = " + progress + "  ,  progressTime = " + progressTime);
                // Negative progress is shown as 0 and anything above 100 as 100.
                if (progress < 0) progress = 0;

                activity.updateProgress("缩略图获取中，请稍候", progress > 100 ? 100 : progress);
            }
        }

        @Override
        public void onCancel() {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.i(TAG, "缩略图提取 ---  onCancel()");
            }
        }

        @Override
        public void onError(String message) {
            VideoTailorToolActivity activity = activityRef.get();
            if (activity != null) {
                LogUtils.e(TAG, "缩略图提取 ---  onError()   message = " + message);
            }
        }
    }

}
