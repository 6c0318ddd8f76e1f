/*
 * Shows the download screen with a phone file list, and prepares thumbnails and app folders once
 * storage access is in place. initViews checks storage permission first. Without it, a rationale
 * dialog appears and setupFileBrowser runs only on confirm; with it, setupFileBrowser runs at
 * once. setupFileBrowser requests permissions with a callback, and on completion initializes
 * ThumbnailManager and creates the app directories. The back icon and the title both navigate
 * back, and onResume and onPause report the page to MobclickAgent.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.PermissionDialogs;
import com.branefen.commonres.file.Permissions;
import com.branefen.libnet.file.widget.PhoneFileListView;
import com.branefen.libnet.file.worker.AppDirectories;
import com.branefen.libnet.thumbnail.manager.ThumbnailManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 我的下载
 */
public class MyDownloadFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept per instance, but it always holds the class's simple name, which pairs the page start
     * and end reports.
     */
    private String pageName = MyDownloadFragment.class.getSimpleName();

    private PhoneFileListView fileListView;


    public static MyDownloadFragment newInstance() {
        Bundle args = new Bundle();
        MyDownloadFragment fragment = new MyDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment framework adds the view to container.
        View view = inflater.inflate(R.layout.layout_myvedio, container, false);
        initViews(view);
        emptyHook();
        return view;
    }

    private void initViews(View view) {
        // The rationale dialog appears only when storage permission is missing. When permission is
        // already held, setupFileBrowser is called directly.
        if (!Permissions.hasStoragePermission(requireContext())) {
            // The cancel branch is empty, so declining leaves setupFileBrowser uncalled, and
            // neither thumbnails nor directories are prepared on that visit.
            Permissions.requestStoragePermissionsWithRationale(requireContext(), new PermissionDialogs.DialogCallback() {
                @Override
                public void confirm() {
                    setupFileBrowser();
                }

                @Override
                public void cancel() {

                }
            });
        } else {
            setupFileBrowser();
        }

        view.findViewById(R.id.iv_common_back).setOnClickListener(this);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_common_title_name);
        titleTextView.setText(R.string.public_mine_download);
        // The title is clickable as well, and onClick treats it the same as the back icon.
        titleTextView.setOnClickListener(this);

        fileListView = (PhoneFileListView) view.findViewById(R.id.my_video_phonefile_list);
        StatusBarHelper.setStatusBarLightMode(getActivity(), false);
    }

    public void setupFileBrowser() {
        // Only onComplete is handled, so thumbnail setup and directory creation happen inside the
        // permission callback, not directly in this method.
        Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
            @Override
            public void onComplete() {
                // Uses the application context, which outlives this fragment and its activity.
                ThumbnailManager.init(AiCarApplication.getInstance().getApplicationContext());
                // Runs after ThumbnailManager.init, inside the same completion callback.
                AppDirectories.createDirs();
            }
        });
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
        // The back icon and the title share one branch, which forwards to the host
        // ISupportActivity. The null check skips the call when the fragment is detached.
        final int id = v.getId();
        switch (id) {
            case R.id.iv_common_back:
            case R.id.tv_common_title_name:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    private void emptyHook() {
    }
}
