/*
 * Shows phone-stored dashcam files in the layout's NvtPhoneFilesView; tapping back or the title
 * returns through the fragment stack. Each resume reports a page start to analytics, asks
 * LocalFileManager to refresh the file list and registers for connection events, and onPause
 * undoes the analytics and listener steps. Any connect or disconnect event pops back to
 * MainFragment.
 */
package com.branefen.aicar.ui.fragment.nvt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branefen.aicar.R;
import com.branefen.aicar.helper.DeviceConnectionManager;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.main.MainFragment;
import com.branefen.aicar.ui.fragment.nvt.widget.NvtPhoneFilesView;
import com.branefen.libnova.LocalFileManager;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 功能描述: 文件列表
 *
 */
public class NvtPhoneFileListFragment extends BaseFragment implements View.OnClickListener
        , DeviceConnectionManager.CarListener {
    /**
     * Page name reported to analytics at page start and page end.
     */
    private final static String pageTag = NvtPhoneFileListFragment.class.getSimpleName();

    public static NvtPhoneFileListFragment newInstance() {
        NvtPhoneFileListFragment fragment = new NvtPhoneFileListFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fragment_nvt_phone_file_list, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.filelist_iv_back).setOnClickListener(this);
        view.findViewById(R.id.filelist_iv_title).setOnClickListener(this);
        NvtPhoneFilesView filelistView = (NvtPhoneFilesView) view.findViewById(R.id.nvt_file_list_phone);

    }


    @Override
    public void onClick( View view) {

        switch (view.getId()) {
            case R.id.filelist_iv_back:
            // The back icon and the title both act as back.
            case R.id.filelist_iv_title:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTag);

        // The refresh is requested on every resume, including returns from pages pushed above this
        // one.
        LocalFileManager.getInstance().refreshFileList();

        DeviceConnectionManager.getInstance().addCarListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTag);
        DeviceConnectionManager.getInstance().removeCarListener(this);
    }

    @Override
    public void onCarConnected() {

        // popTo with false keeps MainFragment on the stack and removes every fragment above it.
        popTo(MainFragment.class, false);

    }

    @Override
    public void onCarDisconnected() {

        // A disconnect leaves the same way, so either connection change ends this page.
        popTo(MainFragment.class, false);

    }

}
