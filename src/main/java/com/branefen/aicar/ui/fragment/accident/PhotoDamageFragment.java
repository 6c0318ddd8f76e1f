/*
 * Collects an accident position and up to nine photos, then uploads the photos one at a time and
 * submits them as one damage record. A Submit tap clears photoUrls and calls uploadNext, which
 * picks the photo at index photoUrls.size(), so the count of finished uploads doubles as the
 * cursor. Each success appends a URL and calls uploadNext again, until both lists are the same
 * length and the record is sent. The fields uploading, uploadAuth, uploadAddress and imageUrl hold
 * the single photo in flight between the token callback and the upload client's callbacks. Any
 * failure shows a toast and re-enables Submit, and the next Submit starts again from the first
 * photo.
 */
package com.branefen.aicar.ui.fragment.accident;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.dao.bean.TrafficSearchResultBean;
import com.branefen.libaccount.AccidentApiManager;
import com.branefen.libaccount.http.entity.fileupload.FileInfo;
import com.branefen.libaccount.http.inface.accident.SubmitDamagePhotoCallBack;
import com.branefen.libaccount.http.inface.fileupload.ALiYunUpLoadFileTokenCallBack;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 定损拍照：选事故位置（DamageChoosePosFragment 经 EventBus 交回）和定损照片，照片逐张经阿里云上传
 * （先取上传凭证，再由上传客户端上传），都上传后提交定损记录，并打开该记录。
 */
public class PhotoDamageFragment extends BaseFragment implements View.OnClickListener,
        ALiYunUpLoadFileTokenCallBack, SubmitDamagePhotoCallBack {

    /** 定损照片最多张数 */
    private static final int MAX_PHOTOS = 9;

    private GridLayout photoGrid;
    private ImageView addPhotoView;
    private TextView positionView;
    private Button submitButton;
    /**
     * Photos in the order they were picked. This order sets the upload order and the order of the
     * names, URLs and types in the submitted record.
     */
    private final ArrayList<Photo> photos = new ArrayList<>();
    /** 已上传照片的地址，与 photos 同序 */
    private final ArrayList<String> photoUrls = new ArrayList<>();
    /**
     * Null until DamageChoosePosFragment posts a choice, and Submit is refused while it is null.
     */
    private TrafficSearchResultBean position;
    /**
     * The photo being uploaded now; requestUploadToken and uploadFile are both given this same
     * object.
     */
    private FileInfo uploading;
    /**
     * Set by onGetALiYunUploadFileTokenSuccess for the photo in flight. The auth and address go to
     * the upload client when its upload starts, and imageUrl is what gets stored in photoUrls when
     * that upload succeeds.
     */
    private String uploadAuth;
    private String uploadAddress;
    private String imageUrl;
    /**
     * Posts both upload-client failures and token failures to the main thread, where the toast and
     * the button are touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 上传客户端的回调在其上传线程上，结果交回主线程 */
    private final VODUploadCallback uploadCallback = new VODUploadCallback() {
        @Override
        public void onUploadStarted(UploadFileInfo info) {
            // The client asks for credentials as each file starts, and it gets the auth and
            // address from the most recent token.
            ALiYunUploadManager.getInstance().getUploadClient().setUploadAuthAndAddress(info, uploadAuth, uploadAddress);
        }

        @Override
        public void onUploadSucceed(UploadFileInfo info) {
            handler.post(() -> {
                // Appending first advances the cursor: with three photos and one URL stored, this
                // makes two URLs, and uploadNext then uploads photos.get(2).
                photoUrls.add(imageUrl);
                uploadNext();
            });
        }

        @Override
        public void onUploadFailed(UploadFileInfo info, String code, String message) {
            // A failed upload ends the run the same way a failed submit does. URLs stored so far
            // are dropped by the next Submit's clear.
            handler.post(() -> onSubmitDamagePhotoFailure(-1, message));
        }
    };

    public static PhotoDamageFragment newInstance(Bundle args) {
        PhotoDamageFragment fragment = new PhotoDamageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy. This lets the position chosen on the
        // pushed DamageChoosePosFragment reach onPositionChosen while this fragment sits under it
        // in the stack.
        EventBus.getDefault().register(this);
        // The uploader is set up once per fragment with uploadCallback, and onDestroy stops it.
        ALiYunUploadManager.getInstance().initUploader(getContext(), uploadCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo_damage, container, false);
        // The store line reads the arguments that newInstance set; a missing store_city or
        // store_address key shows as an empty string.
        rootView.findViewById(R.id.iv_common_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_common_title_name)).setText(R.string.accident_photo_damage_title);
        ((TextView) rootView.findViewById(R.id.tv_store_address)).setText(getString(R.string.accident_photo_damage_store,
                getArguments().getString("store_city", ""), getArguments().getString("store_address", "")));
        positionView = rootView.findViewById(R.id.tv_accident_position);
        photoGrid = rootView.findViewById(R.id.gl_damage_photos);
        addPhotoView = rootView.findViewById(R.id.iv_add_photo);
        submitButton = rootView.findViewById(R.id.btn_submit);
        positionView.setOnClickListener(this);
        addPhotoView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
                ((ISupportActivity) getActivity()).onBackPressed();
                break;
            case R.id.tv_accident_position:
                // The chosen place comes back through EventBus rather than as a fragment result.
                start(DamageChoosePosFragment.newInstance());
                break;
            case R.id.iv_add_photo:
                // setCount limits the album to the free slots. With seven photos already added, at
                // most two more can be picked.
                EasyPhotos.createAlbum(this, true, GlideImageLoader.getInstance())
                        .setCount(MAX_PHOTOS - photos.size())
                        .start(new SelectCallback() {
                            @Override
                            public void onResult(ArrayList<Photo> result, boolean isOriginal) {
                                addPhotos(result);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                break;
            case R.id.btn_submit:
                // The position is checked first, so when neither a position nor a photo is set,
                // only the position toast shows.
                if (position == null) {
                    ToastHelper.showShortText(getString(R.string.accident_photo_damage_no_position));
                } else if (photos.isEmpty()) {
                    ToastHelper.showShortText(getString(R.string.accident_photo_damage_no_photo));
                } else {
                    // Submit stays disabled for the whole run, so a second tap can't start a
                    // second chain over the same lists. Only a failure enables it again.
                    submitButton.setEnabled(false);
                    // Clearing makes every run upload from photo 0, even if an earlier run got
                    // partway through.
                    photoUrls.clear();
                    uploadNext();
                }
                break;
        }
    }

    /** DamageChoosePosFragment 选中的事故位置 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPositionChosen(TrafficSearchResultBean bean) {
        position = bean;
        positionView.setText(bean.getName());
    }

    private void addPhotos(ArrayList<Photo> result) {
        // Each thumbnail is a square of this dimension added at the end of the grid, so the grid's
        // order matches photos.
        int size = getResources().getDimensionPixelSize(R.dimen.accident_photo_size);
        for (Photo photo : result) {
            photos.add(photo);
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photoGrid.addView(image, size, size);
            GlideImageLoader.getInstance().loadPhoto(getContext(), photo.uri, image);
        }
        // The add tile hides once nine photos are held and shows while there are fewer.
        addPhotoView.setVisibility(photos.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
    }

    /** 上传下一张照片；都已上传时提交定损记录，事故位置作为备注 */
    private void uploadNext() {
        // A URL count lower than the photo count means photos remain. The next one is the photo at
        // that index.
        if (photoUrls.size() < photos.size()) {
            Photo photo = photos.get(photoUrls.size());
            uploading = new FileInfo();
            uploading.setFileName(photo.name);
            // The type is the text after the last dot, so "IMG_1.jpg" gives "jpg". With no dot,
            // lastIndexOf returns -1 and the whole name is used.
            uploading.setFileType(photo.name.substring(photo.name.lastIndexOf('.') + 1));
            uploading.setFilePath(photo.path);
            uploading.setFileSize((int) photo.size);
            ALiYunUploadManager.getInstance().requestUploadToken(uploading, this, this);
            return;
        }
        // Reached only when every photo has a URL. Names, URLs and types are each joined with
        // commas in photos order, so entries match by position.
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        for (Photo photo : photos) {
            names.add(photo.name);
            types.add(photo.name.substring(photo.name.lastIndexOf('.') + 1));
        }
        // LinkedHashMap keeps the keys in insertion order, so the JSON lists eventAddress,
        // eventLat and eventLng in that order.
        Map<String, Object> remark = new LinkedHashMap<>();
        remark.put("eventAddress", position.getName());
        remark.put("eventLat", position.getLatitude());
        remark.put("eventLng", position.getLongitude());
        AccidentApiManager.getInstance().submitAccidentDamagePhoto(TextUtils.join(",", names), TextUtils.join(",", photoUrls),
                TextUtils.join(",", types), new Gson().toJson(remark), this, this);
    }

    @Override
    public void onGetALiYunUploadFileTokenSuccess(String uploadAuth, String uploadAddress, String videoId, String imageUrl) {
        this.uploadAuth = uploadAuth;
        this.uploadAddress = uploadAddress;
        this.imageUrl = imageUrl;
        // Starts the upload of the stored photo; its result arrives through uploadCallback.
        ALiYunUploadManager.getInstance().uploadFile(uploading);
    }

    @Override
    public void onGetALiYunUploadFileTokenFailed(int resultCode, String message) {
        // Sent to the main thread the same way upload failures are.
        handler.post(() -> onSubmitDamagePhotoFailure(resultCode, message));
    }

    @Override
    public void onSubmitDamagePhotoSuccess(Long data) {
        // The new record's id is posted on EventBus before its record page is opened.
        EventBus.getDefault().post(data);
        start(DamageRecoidFragment.newInstance(data));
    }

    @Override
    public void onSubmitDamagePhotoFailure(int errorCode, String errorMsg) {
        ToastHelper.showShortText(errorMsg);
        submitButton.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ALiYunUploadManager.getInstance().stopUpload();
    }
}
