/*
 * Shows the "my video" page: it inflates the layout, wires back navigation to both the back icon
 * and the title, and asks for storage permissions before it looks up the PhoneFileListView.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.file.Permissions;
import com.branefen.libnet.file.widget.PhoneFileListView;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 *
 * @desc 我的视频列表界面。
 *
 */
public class MyVideoFragment extends BaseFragment implements View.OnClickListener{
    private String pageName = "MyVideoFragment";
    /**
     * UI参数定义
     */
    /* 返回图标 */
    private ImageView backImage;
    /* 标题显示，点击返回 */
    private TextView titleView;
    /* 文件列表显示 */
    private PhoneFileListView fileListView;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_myvedio, container, false);
        initViews(rootView);
        loadData();
        return rootView;
    }

    private void initViews(View view) {
        // The permission request goes through getContext() and runs before any view lookup;
        // fileListView is only found, with no further setup here.
        initFileList();

        backImage = view.findViewById(R.id.iv_common_back);
        backImage.setOnClickListener(this);

        titleView = view.findViewById(R.id.tv_common_title_name);
        titleView.setText(R.string.my_vedio_title);
        // The title doubles as a back button and routes to the same case in onClick as the back
        // icon.
        titleView.setOnClickListener(this);

        fileListView = view.findViewById(R.id.my_video_phonefile_list);
    }

    public void initFileList() {
        Permissions.requestStoragePermissions(getContext());
    }

    private void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // 友盟页面统计
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟页面统计
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                // The null check skips navigation once the fragment is detached; the cast requires
                // the host activity to implement ISupportActivity.
                if(getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }
}
