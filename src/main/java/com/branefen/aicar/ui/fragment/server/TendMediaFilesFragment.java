/*
 * Shows a two-column grid of media files for one media id taken from the fragment arguments,
 * requesting the list from AccountManager with this fragment as the callback. onCreateView runs
 * initViews, then getData, then loadMediaFilesData. This order matters because the request needs
 * mediaID and every result path touches views built in initViews. Success, failure and an
 * unparsable id all close the loading dialog and end in refreshList, which either hands the files
 * to the adapter or shows the empty view as a footer. Tapping an item opens an image viewer for
 * media type 1 and a video player for any other type.
 */
package com.branefen.aicar.ui.fragment.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.GridSpacingDecoration;
import com.branefen.aicar.adapter.MediaFilesAdapter;
import com.branefen.aicar.ui.activity.base.MPaasActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.mine.ShowPushMsgImageFragment;
import com.branefen.aicar.ui.fragment.remote.VideoBrowsFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.tend.TendMediaFilesItem;
import com.branefen.libaccount.http.entity.tend.TendMediaFilesListEntity;
import com.branefen.libaccount.http.inface.tend.TendMediaFilesListCallBack;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;

/**
 * 鹰眼多媒体文件界面
 */
public class TendMediaFilesFragment extends BaseFragment implements View.OnClickListener, TendMediaFilesListCallBack {

    private View emptyView;
    private String TAG = TendMediaFilesFragment.class.getSimpleName();
    private ImageView mAcitvityBack;
    private TextView mTitleName;
    private LinearLayout mReturnView;
    private SwipeRecyclerView filesRecyclerView;
    private MediaFilesAdapter filesAdapter;
    private List<TendMediaFilesItem> mediaFiles;
    private String mediaID;

    public TendMediaFilesFragment() {
        // Required empty public constructor
    }

    public static TendMediaFilesFragment newInstance(Bundle bundle) {
        TendMediaFilesFragment fragment = new TendMediaFilesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initViews(View view) {
        // 标题的文字
        mAcitvityBack = view.findViewById(R.id.iv_common_back);
        mAcitvityBack.setOnClickListener(this);
        mTitleName = view.findViewById(R.id.tv_common_title_name);
        mTitleName.setText(R.string.public_tend_media_files_title);
        mReturnView = view.findViewById(R.id.ll_return_view);
        mReturnView.setOnClickListener(this);
        filesRecyclerView = view.findViewById(R.id.rcy_files_view);
        filesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getActivity());
        filesRecyclerView.addItemDecoration(itemDecoration);
        // The empty view is inflated with the recycler view as parent for its layout params but
        // not attached; refreshList adds it as a footer only when there are no files.
        emptyView = getLayoutInflater().inflate(R.layout.layout_tend_empty_view, filesRecyclerView, false);//emptyView 为空视图布局文件
        // mediaFiles is still null here because loadMediaFilesData runs after initViews; the
        // adapter receives data later through setItems.
        filesAdapter = new MediaFilesAdapter(getActivity(), mediaFiles);
        filesRecyclerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LogUtils.d(TAG, " mRecyclerFilesView .setOnItemClickListener  position =" + position);

                // The position is checked against the current mediaFiles before indexing, so a tap
                // with no data or an out-of-range position does nothing.
                if (mediaFiles != null && mediaFiles.size() > position) {
                    TendMediaFilesItem subItem = mediaFiles.get(position);
                    // Type 1 opens the image viewer with the file's URL and date; every other type
                    // is played as a video from its URL.
                    if (subItem.getMediaType().intValue() == 1) {
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("push_img_url", subItem.getMediaUrl());
                            bundle.putString("push_img_time", subItem.getMediaDate());
                            bundle.putString("push_img_position", "");
                            ((MPaasActivity) getActivity()).start(ShowPushMsgImageFragment.newInstance(bundle), ISupportFragment.SINGLETASK);
                        }
                    } else {
                        // 直接播放
                        ((MPaasActivity) getActivity()).start(VideoBrowsFragment.newInstanceWithUrl(subItem.getMediaUrl(), 0), ISupportFragment.SINGLETASK);
                    }
                }

            }
        });
        filesRecyclerView.setAdapter(filesAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_tend_media_files, container, false);
        initViews(view);
        // getData must come before loadMediaFilesData, which parses the mediaID it sets.
        getData();
        loadMediaFilesData();
        return view;
    }

    /**
     * 传递过来的参数类
     */
    private void getData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mediaID stays null when there are no arguments or the key is absent, which makes the
            // parse in loadMediaFilesData throw.
            mediaID = bundle.getString("tend_mediaid");
            LogUtils.d(TAG, "getArgumentsData() mediaID=" + mediaID);
        }
    }

    // 请求mediaFiles集合数据
    private void loadMediaFilesData() {
        LoadingDialog.getInstance().showLoadingDialogHideMeg();
        // mediaFiles is reset to an empty list before the request, so a failed parse or a failed
        // request leads refreshList to show the empty view.
        mediaFiles = new ArrayList<TendMediaFilesItem>();
        try {
            // A null or non-numeric mediaID throws here and the request is never sent; any
            // exception from parsing or from starting the request goes to the catch, which closes
            // the dialog and refreshes the list.
            int id = Integer.parseInt(mediaID);
            AccountManager.getInstance().requestTendMediaFilesList(id, TendMediaFilesFragment.this, TendMediaFilesFragment.this);
        } catch (Exception e) {
            LoadingDialog.getInstance().closeLoadingDialog();
            refreshList();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause, using the class name as the page name.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == R.id.iv_common_back || viewID == R.id.ll_return_view) {
            if (getActivity() != null) {
                ((ISupportActivity) getActivity()).onBackPressed();
            }
        }
    }

    @Override
    public void onTendMediaFilesListSuccess(TendMediaFilesListEntity result) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // The server list replaces mediaFiles; refreshList treats a null or empty result as no
        // files.
        mediaFiles = result.getData();
        refreshList();
    }

    @Override
    public void onTendMediaFilesListFailure(int errorCode, String errorMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // mediaFiles is still the empty list set before the request, so the empty view is shown
        // after the error toast.
        ToastHelper.showShortText(errorMsg);
        refreshList();
    }

    // 刷新列表
    private void refreshList() {
        // With no files, the empty view is added as a footer and the adapter is left unchanged;
        // otherwise the adapter receives the list.
        if (mediaFiles == null || mediaFiles.size() == 0) {
            filesRecyclerView.addFooterView(emptyView);
        } else {
            filesAdapter.setItems(mediaFiles);
        }
    }
}
