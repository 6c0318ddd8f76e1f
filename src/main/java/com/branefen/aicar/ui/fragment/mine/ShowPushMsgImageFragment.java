/*
 * Shows one pushed-message image in a zoomable PhotoView, with its time and an optional position
 * line underneath. onCreateView inflates the layout, finds and wires the views, reads three
 * strings from the arguments and then binds them. That order matters, because bindData and
 * loadImage read the fields that loadArguments fills. The back area, the back icon and the title
 * all leave through the hosting ISupportActivity. Analytics page start and end are reported from
 * onResume and onPause under pageName.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 显示推送消息图片
 */
public class ShowPushMsgImageFragment extends BaseFragment implements View.OnClickListener {

    private String pageName = "showPushMsgImageFragment";
    private LinearLayout detailLayout;
    private TextView imageTimeView;
    private TextView imagePositionView;
    private PhotoView photoView;

    private String pushImgUrl;
    private String pushImgTime;
    private String pushImgPosition;

    //创建实例用
    public static ShowPushMsgImageFragment newInstance(Bundle arguments) {
        // Callers pass a bundle with the keys "push_img_url", "push_img_time" and
        // "push_img_position". Any missing key leaves the matching field null.
        ShowPushMsgImageFragment fragment = new ShowPushMsgImageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_push_image_show, container, false);
        initViews(view);
        // This must run after initViews and before bindData. bindData writes into the views found
        // by initViews and reads the fields filled here.
        loadArguments();
        bindData();
        return view;
    }

    //初始化view
    private void initViews(View view) {
        view.findViewById(R.id.ll_return_view).setOnClickListener(this);
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView tvTitleName = view.findViewById(R.id.tv_common_title_name);
        tvTitleName.setOnClickListener(this);
        tvTitleName.setText(R.string.my_message_media_show);

        detailLayout = view.findViewById(R.id.layout_push_image_show_detail);
        imageTimeView = view.findViewById(R.id.tv_image_time);
        imagePositionView = view.findViewById(R.id.tv_image_position);
        photoView = view.findViewById(R.id.photo_view);
        // Setting any click listener marks the view clickable. The handler itself does nothing.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 默认没有别的事情要处理
            }
        });
    }

    //获取参数加载
    private void loadArguments() {
        Bundle loadBundle = getArguments();
        // With no arguments, all three fields stay null. bindData then sets an empty time, hides
        // the detail row and skips the image load.
        if (null != loadBundle) {
            pushImgUrl = loadBundle.getString("push_img_url");
            pushImgTime = loadBundle.getString("push_img_time");
            pushImgPosition = loadBundle.getString("push_img_position");
            LogUtils.d(new Object[]{pageName, "getArgumentsData() pushImgUrl=" + pushImgUrl +
                    ",---pushImgTime=" + pushImgTime + ",pushImgPosition=" + pushImgPosition});
        }
    }

    //绑定数据
    private void bindData() {
        imageTimeView.setText(pushImgTime);

        // TextUtils.isEmpty treats null and "" the same, so either value hides the whole detail
        // row rather than showing a blank position.
        if (TextUtils.isEmpty(pushImgPosition)) {
            detailLayout.setVisibility(View.GONE);
        } else {
            detailLayout.setVisibility(View.VISIBLE);
            imagePositionView.setText(pushImgPosition);
        }

        loadImage();
    }

    //加载图片
    private void loadImage() {
        if (!TextUtils.isEmpty(pushImgUrl)) {
            // The size is read from the PhotoView at the moment this runs, which is during
            // onCreateView.
            RequestOptions options = new RequestOptions()
                    .override(photoView.getWidth(), photoView.getHeight());

            // Glide.with(getActivity()) ties the request to the hosting activity's lifecycle.
            // Nothing is loaded when the URL is null or empty.
            Glide.with(getActivity())
                    .load(pushImgUrl)
                    .apply(options)
                    .into(photoView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        // All three header views share one action: go back.
        switch (v.getId()) {
            case R.id.ll_return_view:
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                // getActivity() is null once the fragment is detached. The cast assumes the host
                // implements ISupportActivity.
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
