/*
 * Publishes a travel note made of a local video, a text comment and the current location. initData
 * reads the video path from the Intent and computes the file's size, its 2 MB slice count and its
 * MD5. It also prepares one upload flag per slice, while initViews sets up the preview player, the
 * comment box and the dialogs. On send, the video is uploaded in resumable slices: an upload token
 * is fetched, the server reports which slices it already holds, and the rest are sent one at a
 * time, each success starting the next. Once the server returns the file URL, it is kept in
 * videoUrl and the note is published through TravelsManager; success posts MsgTravelSubmitSuccess
 * and closes the screen.
 */
package com.branefen.aicar.ui.activity.travel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.util.MapNavigator;
import com.branefen.commonres.util.ClickUtils;
import com.branefen.commonres.util.DensityUtils;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.FileUploadManager;
import com.branefen.libaccount.TravelsManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.entity.fileupload.FileBurstDetailEntity;
import com.branefen.libaccount.http.entity.fileupload.FileBurstInfo;
import com.branefen.libaccount.http.entity.fileupload.FileBurstUploadResultEntity;
import com.branefen.libaccount.http.entity.fileupload.FileInfo;
import com.branefen.libaccount.http.entity.travelnote.MsgTravelSubmitSuccess;
import com.branefen.libaccount.http.inface.fileupload.CheckFileBurstDetailCallback;
import com.branefen.libaccount.http.inface.fileupload.FileBurstUploadCallback;
import com.branefen.libaccount.http.inface.fileupload.FileUploadTokenCallback;
import com.branefen.libaccount.http.inface.travels.TravelsPublishCallBack;
import com.branefen.libaccount.util.MD5;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class TravelVideoSubmitActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView backButton;

    private TextView sendView;
    private EditText commentEdit;
    private GlVideoPlayerView videoPlayer;
    private TextView locationView;
    private InputMethodManager inputMethodManager;

    /**
     * fileName and fileType come from the Intent or from the path; buildFileInfo derives its own
     * name and type from the path separately.
     */
    private String fileName;
    private String fileType;
    private String filePath;
    private FileInfo fileInfo;
    /**
     * Holds one entry per 2 MB slice, indexed from 1 up to the slice count. The needUpload flag of
     * each entry is the state that the resume check, the slice upload and uploadNextBurst read and
     * update.
     */
    private ArrayList<FileBurstInfo> burstInfos;
    /**
     * MD5 of the whole file, sent with the resume check and with every slice upload to identify
     * the file on the server.
     */
    private String fileMd5;

    /**
     * Set when the token request succeeds and reused for every slice upload of that attempt.
     */
    private String uploadToken;

    /**
     * Holds the uploaded file's URL after a successful upload, so a send after a failed publish
     * goes straight to publishing without uploading again.
     */
    private String videoUrl;

    private AlertDialog uploadDialog;
    private GlDialog exitDialog;

    /**
     * Address of the last known location, shown in locationView and sent with the note; it stays
     * null when no location is known.
     */
    private String location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_video_submit);

        // Paired with GlVideoPlayerView.onHostPause in onDestroy.
        GlVideoPlayerView.onHostResume();

        initData();
        // initData finishes the activity when the path is missing or the file cannot be described.
        // Returning here keeps initViews from loading a player and a cover for that path.
        if (isFinishing()) {
            return;
        }
        initViews();

        if (LocationHelper.getInstance().getLastLocation() != null) {
            location = LocationHelper.getInstance().getLastLocation().getAddress();
            locationView.setText(location);
            locationView.setVisibility(View.VISIBLE);
        }

        PushAgent.getInstance(this).onAppStart();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("video_file_path");
            LogUtils.d("TravelVideoSubmitActivity", "videoFilePath = " + filePath);
            // Without a path there is nothing to upload, so the screen closes at once.
            if (TextUtils.isEmpty(filePath)) {
                finish();
                return;
            }

            fileName = intent.getStringExtra("flag_name");
            fileType = intent.getStringExtra("file_type");

            // The fallback name is the last path segment up to its first dot, so "/sdcard/a.b.mp4"
            // gives "a". The name stays empty when the path has no slash or the segment has no
            // dot.
            if (TextUtils.isEmpty(fileName)) {
                String[] splitNames = filePath.split("/");
                if (splitNames.length > 1) {
                    String[] splitName = splitNames[splitNames.length - 1].split("\\.");
                    if (splitName.length > 1) {
                        fileName = splitName[0];
                    }
                }
            }
            // The fallback type is the text after the last dot of the whole path, so
            // "/sdcard/clip.mp4" gives "mp4"; a path with no dot yields the whole path.
            if (TextUtils.isEmpty(fileType)) {
                String[] splitType = filePath.split("\\.");
                fileType = splitType[splitType.length - 1];
            }
            LogUtils.d("TravelVideoSubmitActivity", "fileType = " + fileType + "  ,  fileName = " + fileName);
            fileInfo = buildFileInfo(filePath);
            // A null FileInfo means the file is missing, is a directory or could not be read.
            if (fileInfo == null) {
                finish();
                return;
            }
            LogUtils.d("TravelVideoSubmitActivity", fileInfo.toString());

            // Every slice starts out flagged for upload, and the server check in getUploadToken
            // clears the flags of slices it already holds. A 5,000,000-byte file gets entries 1, 2
            // and 3.
            burstInfos = new ArrayList<>();
            for (int i = 1; i <= fileInfo.getFileUpSum(); i++) {
                FileBurstInfo burst = new FileBurstInfo(i, true);
                burstInfos.add(burst);
            }
            fileMd5 = MD5.md5File(filePath);
            LogUtils.v("TravelVideoSubmitActivity", "fileMD5 = " + fileMd5);
        }
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one.
        if (ClickUtils.isFastClickShort()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                if (!exitDialog.isShowing()) {
                    exitDialog.show();
                }
                break;
            case R.id.tv_send:
                // The send button is disabled before submitting, so repeated taps cannot start a
                // second upload. The failure callbacks and the publish success path turn it back
                // on.
                sendView.setEnabled(false);
                submitTravel();
                break;
            default:
                break;
        }
    }

    private void submitTravel() {
        String txtComment = commentEdit.getText().toString();
        // An empty comment or a missing network stops the send before any dialog or request, and
        // the button is re-enabled.
        if (TextUtils.isEmpty(txtComment)) {
            String prompt = getResources().getString(R.string.please_input_comment_content);
            Toast.makeText(TravelVideoSubmitActivity.this, prompt, Toast.LENGTH_SHORT).show();
            sendView.setEnabled(true);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(TravelVideoSubmitActivity.this,
                    getResources().getString(R.string.public_network_unavailable),
                    Toast.LENGTH_SHORT).show();
            sendView.setEnabled(true);
            return;
        }

        showUploadDialog();
        // Pauses the preview so it does not keep playing behind the progress dialog.
        if (videoPlayer.isPlaying2()) {
            videoPlayer.pause2();
        }

        // With no cached URL, the whole upload chain runs first. Otherwise the video was already
        // uploaded on an earlier attempt, and only the publish request is repeated.
        if (TextUtils.isEmpty(videoUrl)) {
            getUploadToken();
        } else {
            publishTravel(videoUrl);
        }

        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    private void onVideoUploaded(String videoUrl) {
        LogUtils.d("TravelVideoSubmitActivity", "videoUploadSuccess：" + videoUrl);
        // An empty URL from the server is treated as a failed upload.
        if (TextUtils.isEmpty(videoUrl)) {
            sendView.setEnabled(true);
            hideUploadDialog();
            String msgUploadVideoFailed = getResources().getString(R.string.tips_video_file_upload_failed);
            Toast.makeText(this, msgUploadVideoFailed, Toast.LENGTH_SHORT).show();
        } else {
            this.videoUrl = videoUrl;
            publishTravel(videoUrl);
        }
    }

    private void onUploadFailed() {
        hideUploadDialog();
        String msgUploadVideoFailed = getResources().getString(R.string.tips_video_file_upload_failed);
        Toast.makeText(this, msgUploadVideoFailed, Toast.LENGTH_SHORT).show();
        sendView.setEnabled(true);
    }

    private void publishTravel(String url) {
        String content = commentEdit.getText().toString();

        // LocationHelper's latitude and longitude are converted from BD-09 to GCJ-02 coordinates,
        // with latitude at index 0 and longitude at index 1; travelPublish takes longitude before
        // latitude.
        double[] latLon = MapNavigator.bd09ToGcj02(LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude);
        String latitude = String.valueOf(latLon[0]);
        String longitude = String.valueOf(latLon[1]);

        TravelsManager.getInstance().travelPublish(url, content, longitude, latitude, location,
                new TravelsPublishCallBack() {
                    @Override
                    public void onTravelsPublishSuccess() {
                        // LocalFileActivity subscribes to this event and finishes when it receives
                        // it.
                        EventBus.getDefault().post(new MsgTravelSubmitSuccess());

                        sendView.setEnabled(true);
                        commentEdit.getText().clear();
                        hideUploadDialog();

                        Toast.makeText(TravelVideoSubmitActivity.this,
                                getResources().getString(R.string.public_travel_submit_success),
                                Toast.LENGTH_LONG).show();

                        // The publish outcome is reported as true here and as false in the failure
                        // callback.
                        UploadMPaaSManager.getInstance().reportTravelPublishSuccessEvent(true);

                        finish();
                    }

                    @Override
                    public void onTravelsPublishFailure(int code, String message) {
                        hideUploadDialog();
                        sendView.setEnabled(true);
                        Toast.makeText(TravelVideoSubmitActivity.this,
                                getResources().getString(R.string.public_travel_submit_failed),
                                Toast.LENGTH_SHORT).show();
                        UploadMPaaSManager.getInstance().reportTravelPublishSuccessEvent(false);
                    }
                }, this);
    }

    private void getUploadToken() {
        FileUploadManager.getInstance().getFileUploadToken(fileInfo, new FileUploadTokenCallback() {
            @Override
            public void onGetUploadFileTokenSuccess(String token) {
                LogUtils.i("TravelVideoSubmitActivity", "onGetUploadFileTokenSuccess()");
                // An empty token is handled like a failed token request.
                if (!TextUtils.isEmpty(token)) {
                    uploadToken = token;
                    // Resume check: the server is asked, by the file's MD5, how much of this file
                    // it already holds.
                    FileUploadManager.getInstance().checkFileBurstDetail(fileMd5, token, new CheckFileBurstDetailCallback() {
                        @Override
                        public void onCheckFileBurstDetailSuccess(FileBurstDetailEntity data) {
                            LogUtils.d("TravelVideoSubmitActivity", "onCheckFileBurstDetailSuccess()   -- data = " + data);
                            //上传完成
                            if (data.getFileUploadStatus() == 1) {
                                // Status 1 means the server already has the whole file, so its URL
                                // is used directly and no slice is sent.
                                String url = data.getFileUrl();
                                LogUtils.i("TravelVideoSubmitActivity", "文件上传完成 -- URL= " + url);
                                onVideoUploaded(url);
                                return;
                            }
                            // Each fragment the server lists is matched to the local slice with
                            // the same index. upStatus 1 clears that slice's flag, any other value
                            // sets it, and slices the server does not list keep their current
                            // flag. Example: if fragment 1 has upStatus 1 and fragment 2 has 0,
                            // then of three slices only 2 and 3 remain to send.
                            if (data.getListFragmentDetail() != null) {
                                for (int j = 0; j < data.getListFragmentDetail().size(); j++) {
                                    FileBurstDetailEntity.Burst b = data.getListFragmentDetail().get(j);
                                    int name = b.getFragmentNum();
                                    // burstInfos holds exactly getFileUpSum entries, so k covers
                                    // every slice.
                                    for (int k = 0; k < fileInfo.getFileUpSum(); k++) {
                                        FileBurstInfo burstInfo = burstInfos.get(k);
                                        if (burstInfo.getIndex() != name) continue;
                                        if (b.getUpStatus() == 1) {
                                            burstInfo.setNeedUpload(false);
                                        } else {
                                            burstInfo.setNeedUpload(true);
                                        }
                                        break;
                                    }
                                }
                            }
                            uploadNextBurst();
                        }

                        @Override
                        public void onCheckFileBurstDetailFailed(int code, String message) {
                            onUploadFailed();
                        }
                    }, TravelVideoSubmitActivity.this);
                } else {
                    onUploadFailed();
                }
            }

            @Override
            public void onGetUploadFileTokenFailed(int code, String message) {
                onUploadFailed();
            }
        }, this);
    }

    /**
     * Sends only the first slice still flagged for upload and then breaks, so each call starts at
     * most one slice upload. The next slice is sent from that upload's success callback.
     */
    private void uploadNextBurst() {
        LogUtils.v("TravelVideoSubmitActivity", "uploadFileBurst()   --  mBurstInfos = " + burstInfos.toString());
        for (int i = 0; i < burstInfos.size(); i++) {
            FileBurstInfo burst = burstInfos.get(i);
            if (!burst.isNeedUpload()) {
                continue;
            }
            // Reads the slice's bytes, size and token from the file by its 1-based index.
            FileBurstInfo uploadFileBurst = MD5.getFileBurstData(filePath, burst.getIndex());
            if (uploadFileBurst != null) {
                LogUtils.d("TravelVideoSubmitActivity", "第" + uploadFileBurst.getIndex() + "片开始上传");
                uploadBurst(uploadFileBurst);
            }
            break;
        }
    }

    private void uploadBurst(FileBurstInfo burst) {
        FileUploadManager.getInstance().fileBurstUpload(fileInfo, uploadToken, burst.getIndex(),
                burst.getData(), burst.getSize(), fileMd5, burst.getToken(), new FileBurstUploadCallback() {
                    @Override
                    public void onFileBurstUploadSuccess(FileBurstUploadResultEntity data) {
                        // A file URL in the reply means the server has the complete file, which
                        // ends the upload chain.
                        if (!TextUtils.isEmpty(data.getFileUrl())) {
                            LogUtils.e("TravelVideoSubmitActivity", "文件上传成功 -- " + data.getFileUrl());
                            onVideoUploaded(data.getFileUrl());
                        } else {
                            // Otherwise updateStatus 1 confirms only this slice, so its flag is
                            // cleared and the next flagged slice is sent. Any other status aborts
                            // the upload with the failure message.
                            if (data.getUpdateStatus() == 1) {
                                LogUtils.w("TravelVideoSubmitActivity", "第" + burst.getIndex() + "片上传成功！");
                                for (int j = 0; j < burstInfos.size(); j++) {
                                    if (burstInfos.get(j).getIndex() == burst.getIndex()) {
                                        burstInfos.get(j).setNeedUpload(false);
                                    }
                                }
                                uploadNextBurst();
                            } else {
                                LogUtils.v("TravelVideoSubmitActivity", "文件分片上传失败  " + "index = " + burst.getIndex());
                                onUploadFailed();
                            }
                        }
                    }

                    @Override
                    public void onFileBurstUploadFailed(int code, String message) {
                        onUploadFailed();
                    }
                }, this);
    }

    /**
     * Builds the upload descriptor from the file on disk: name and type, the current account as
     * last operator, the size in bytes and the number of 2 MB slices. Returns null for an empty
     * path, a missing file, a directory, or an I/O error while opening or reading the stream.
     */
    private FileInfo buildFileInfo(String videoFilePath) {
        if (TextUtils.isEmpty(videoFilePath)) {
            return null;
        }
        File file = null;
        FileInputStream fis = null;
        FileInfo fileInfo = null;
        try {
            file = new File(videoFilePath);
            if (file.exists() && !file.isDirectory()) {
                fis = new FileInputStream(file);
                fileInfo = new FileInfo();
                // The name is the text before the last dot of the last path segment, and the type
                // is the text after it, so "clip.mp4" gives "clip" and "mp4".
                String[] split = videoFilePath.substring(videoFilePath.lastIndexOf("/") + 1).split("\\.(?=[^.]*$)");
                fileInfo.setFileName(split[0]);
                fileInfo.setFileType(split[1]);
                fileInfo.setLastOperatorId(Integer.parseInt(AccountManager.getInstance().getAccountId()));
                fileInfo.setLastOperatorName(AccountManager.getInstance().getAccountName());
                // The size is taken from the stream's available() count right after opening.
                int length = fis.available();
                fileInfo.setFileSize(length);
                // number of 2 MB slices, rounded up
                int fileUpSum = 0;
                // 2097152 bytes is 2 MB. Example: 5,000,000 bytes gives 2 full slices plus a
                // remainder, so 3; exactly 4,194,304 bytes gives 2; an empty file gives 0.
                if (length % 2097152 == 0)
                    fileUpSum = (length / 2097152);
                else
                    fileUpSum = (length / 2097152) + 1;
                fileInfo.setFileUpSum(fileUpSum);

                fis.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        sendView = findViewById(R.id.tv_send);
        sendView.setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        commentEdit = findViewById(R.id.et_input);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = commentEdit.getText().toString();
                // Caps the comment at 140 characters by replacing the text with its first 140, so
                // pasting 150 characters keeps the first 140. setText fires this watcher again,
                // but the text is then exactly 140 long and is left alone.
                if (!TextUtils.isEmpty(content) && content.length() > 140) {
                    String tempStr = content.substring(0, 140);
                    commentEdit.getText().clear();
                    commentEdit.setText(tempStr);
                }
            }
        });

        videoPlayer = findViewById(R.id.video_player);
        videoPlayer.setShowBackBtn(false);
        videoPlayer.setShowTitle(false);
        videoPlayer.setShowFullscreenBtn(false);
        // The preview is a fixed, non-fullscreen player without a back button or a title.
        videoPlayer.setIsTouchWidget(false);

        loadCover(filePath);
        videoPlayer.setNormalUrlAndClickPlay("file://" + filePath);
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);

        locationView = findViewById(R.id.tv_travel_submit_location);

        initDialogs();
    }

    /**
     * Glide decodes an image from the local video into a new ImageView, which becomes the player's
     * thumbnail; the default cover image shows while loading and on error.
     */
    private void loadCover(String filePath) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(this)
                .load(Uri.fromFile(new File(filePath)))
                .centerCrop()
                .error(R.drawable.icon_travel_video_cover_defult)
                .placeholder(R.drawable.icon_travel_video_cover_defult)
                .into(imageView);
        videoPlayer.setThumbImageView(imageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // Playback stops whenever the screen leaves the foreground, and onDestroy releases the
            // player.
            videoPlayer.stopPlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlVideoPlayerView.onHostPause();
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    private void initDialogs() {
        // The loading dialog is created once; touching outside it does not dismiss it while the
        // upload runs.
        if (uploadDialog == null) {
            uploadDialog = new AlertDialog.Builder(this).create();
        }

        View view = View.inflate(this, R.layout.layout_loading_progress_dialog, null);
        TextView content = (TextView) view.findViewById(R.id.tv_progress);
        content.setText("游记正在发布,请稍等...");
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setView(view);

        // Confirming runs onExitConfirmed, which finishes the screen, while cancel only dismisses
        // the dialog. Both the back icon and the system back key open this dialog.
        exitDialog = new GlDialog.Builder(this).setCancelable(true)
                .setMessage(R.string.public_travel_video_tailor_retry)
                .setNegativeButton(R.string.public_menu_cancel, null)
                .setPositiveButton(R.string.public_menu_confirm, this::onExitConfirmed)
                .setCanceledOnTouchOutside(true).buildConfirmDialog();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        finish();
    }

    private void showUploadDialog() {
        if (!uploadDialog.isShowing()) {
            uploadDialog.show();
            // Background and size are set after show(), once the dialog has a window; the window
            // is sized to 270 by 240 dp, converted to pixels.
            Objects.requireNonNull(uploadDialog.getWindow()).setBackgroundDrawableResource(R.drawable.dialog_corner_bg);
            WindowManager.LayoutParams layoutParams = uploadDialog.getWindow().getAttributes();
            layoutParams.width = DensityUtils.dp2px(this, 270.0F);
            layoutParams.height = DensityUtils.dp2px(this, 240.0F);
            uploadDialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Dismisses only when showing, so the several failure paths can call it without checking
     * first.
     */
    private void hideUploadDialog() {
        if (uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        } else {
            exitDialog.dismiss();
        }
    }
}
