/*
 * Shows one page of the product introduction: a top image and a bottom image chosen by position,
 * plus an app badge chosen by the current AppSrcConst source. On page 3 the info layout is hidden,
 * and the bottom text image also depends on the source. MobclickAgent tracks the page between
 * onResume and onPause.
 */
package com.branefen.aicar.ui.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.branefen.aicar.R;
import com.branefen.commonres.config.AppSrcConst;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * 产品介绍页面
 *
 */
public class IntroduceFragment extends SupportFragment {
    /**
     * Used as the page name for MobclickAgent.
     */
    private static final String TAG = IntroduceFragment.class.getSimpleName();

    private ImageView appImage;
    private ImageView topImage;
    private ImageView bottomImage;
    private RelativeLayout infoLayout;
    /**
     * Set by newInstance and read again from the arguments in onCreateView.
     */
    private int position;

    /**
     * position selects the page, 0 to 3. It is kept in a field and in the arguments.
     */
    public static IntroduceFragment newInstance(int position) {
        IntroduceFragment fragment = new IntroduceFragment();;
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_splash_introduce, null);
        // When the system recreates the fragment, only the arguments survive, so position is
        // restored from them. If the key is absent, the current field value is kept.
        if (getArguments() != null) {
            position = getArguments().getInt("position", position);
        }
        initViews(view);
        updateImages();
        return view;
    }

    private void initViews(View v) {
        appImage = v.findViewById(R.id.splash_introduce_iv_app);
        topImage = v.findViewById(R.id.splash_introduce_iv_top);
        bottomImage = v.findViewById(R.id.splash_introduce_iv_bottom);
        infoLayout = v.findViewById(R.id.layout_app_introduce_info);
    }

    private void updateImages() {
        // The badge depends only on the app source, not on the page.
        if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
            appImage.setImageResource(R.drawable.icon_app_introduce_info_aicarlife);
        } else {
            appImage.setImageResource(R.drawable.icon_app_introduce_info_aicar);
        }
        // INVISIBLE hides the info layout on page 3 but keeps its space in the layout.
        infoLayout.setVisibility(position == 3 ? View.INVISIBLE : View.VISIBLE);

        // Pages 0 and 1 share the first text image. A position outside 0 to 3 leaves the top and
        // bottom images as the layout set them.
        switch (position) {
            case 0:
                topImage.setImageResource(R.drawable.icon_splash_introduce_1);
                bottomImage.setImageResource(R.drawable.icon_splash_introduce_text_1);
                break;
            case 1:
                topImage.setImageResource(R.drawable.icon_splash_introduce_2);
                bottomImage.setImageResource(R.drawable.icon_splash_introduce_text_1);
                break;
            case 2:
                topImage.setImageResource(R.drawable.icon_splash_introduce_3);
                bottomImage.setImageResource(R.drawable.icon_splash_introduce_text_2);
                break;
            case 3:
                topImage.setImageResource(R.drawable.icon_splash_introduce_4);
                if (AppSrcConst.currentSource == AppSrcConst.aicarLifeSource) {
                    bottomImage.setImageResource(R.drawable.icon_splash_introduce_text_last_aicarlife);
                } else {
                    bottomImage.setImageResource(R.drawable.icon_splash_introduce_text_last_aicar);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause for page-time tracking.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
