/*
 * Shows one image given by the launching intent, with its time and position text, and closes when
 * the photo or the back arrow is tapped. onCreate runs initViews, getIntentData and bindData in
 * that order because bindData reads both the views found by the first and the three extras stored
 * by the second. onResume and onPause bracket a page-duration measurement keyed by the class's
 * simple name.
 */
package com.branefen.aicar.ui.activity.brow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.branefen.aicar.R;
import com.branefen.aicar.util.StatusBarHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * PhotoBrowActivity 图片预览界面
 */
public class PhotoBrowActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the page name, so the onPageStart and onPageEnd calls are paired
     * by this same string.
     */
    private String tag = PhotoBrowActivity.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private TextView timeView;
    private TextView positionView;
    private PhotoView photoView;
    private String pushImgUrl;
    private String pushImgTime;
    private String pushImgPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_push_image_show);
        StatusBarHelper.setStatusBarLightMode(this, false);
        initViews();
        getIntentData();
        bindData();

        PushAgent.getInstance(this).onAppStart();
    }

    private void initViews() {
        backButton = (ImageView) this.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) this.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.my_message_media_show);
        timeView = (TextView) findViewById(R.id.tv_image_time);
        positionView = (TextView) findViewById(R.id.tv_image_position);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // The whole photo acts as a close button, so a single tap anywhere on it ends the screen
        // just like the back arrow.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoBrowActivity.this.finish();
            }
        });
    }

    /**
     * 解析intent数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // With no intent the three fields stay null; the text views are then given null and
        // loadImage skips the request.
        if (intent != null) {
            pushImgUrl = intent.getStringExtra("push_img_url");
            pushImgTime = intent.getStringExtra("push_img_time");
            pushImgPosition = intent.getStringExtra("push_img_position");
            LogUtils.d(tag, "getArgumentsData() pushImgUrl=" + pushImgUrl + ",---pushImgTime=" + pushImgTime + ",pushImgPosition=" + pushImgPosition);
        }
    }

    /**
     * 绑定 数据
     */
    private void bindData() {
        timeView.setText(pushImgTime);
        positionView.setText(pushImgPosition);

        loadImage();
    }

    private void loadImage() {
        // A null or empty URL makes no Glide request at all, so nothing is loaded into the
        // PhotoView.
        if (!TextUtils.isEmpty(pushImgUrl)) {
            RequestOptions options = new RequestOptions();
            options.override(photoView.getWidth(), photoView.getHeight());
            Glide.with(this).load(pushImgUrl).apply(options).into(photoView);

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        //统计页面的显示时长-------------------onPageStart
        MobclickAgent.onPageStart(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        //统计页面的显示时长-------------------onPageEnd
        MobclickAgent.onPageEnd(tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the back arrow is routed here; the photo uses its own listener set in
            // initViews.
            case R.id.iv_common_back:// 返回
                finish();
                break;
        }
    }
}
