/*
 * Pages through system messages fetched from AccountManager and shows them in a ListView inside a
 * pull-to-refresh container. Each request sends pageIndex as a string and opens a loading dialog,
 * which either callback closes. A pull from the top resets to page 0, and a pull from the bottom
 * asks for the next page. A result for page 0 replaces the list, while a later page is appended.
 * An empty or failed later page steps pageIndex back. Requests are made when the view is created
 * and again each time the fragment becomes visible.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.MyMsgTypeDetailAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.message.MyMsgTypeDetailItemEntity;
import com.branefen.libaccount.http.inface.message.MessageDataCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 系统消息列表页
 */
public class SystemMsgNewFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, MessageDataCallBack {

    private static final String TAG = SystemMsgNewFragment.class.getSimpleName();

    private ListView listView;
    private RelativeLayout noDataLayout;
    private PullToRefreshView refreshView;
    /**
     * This is the zero-based page last requested. It is only decremented from a nonzero value, so
     * it never goes below 0.
     */
    private int pageIndex = 0;
    private MyMsgTypeDetailAdapter adapter;
    /**
     * This holds every loaded page in order. It is cleared only when page 0 returns data, so a
     * page 0 result that is empty or failed leaves old rows in the adapter.
     */
    private ArrayList<MyMsgTypeDetailItemEntity> msgList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_system_msg_list, container,
                false);
        initViews(view);
        loadData();
        return view;
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.lv_msg_detail_list);
        noDataLayout = view.findViewById(R.id.layout_no_data);
        refreshView = view.findViewById(R.id.refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // The adapter starts with no items until the first successful result calls setItems.
        adapter = new MyMsgTypeDetailAdapter(getActivity(), null);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        requestMessages();
    }

    private void requestMessages() {
        LoadingDialog.getInstance().showLoadingDialog("");
        AccountManager.getInstance().requestSystemMsgData(String.valueOf(pageIndex), this, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads from the first page each time this page becomes visible.
        pageIndex = 0;
        requestMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onRequestMessagesSuccess(final ArrayList<MyMsgTypeDetailItemEntity> messages) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // The loading dialog is closed before this check, so it does not stay up when the activity
        // is gone. The result is then dropped and only logged. showMessages touches views, so it
        // is posted to the UI thread.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessages(messages);
                }
            });
        } else {
            LogUtils.d(new Object[]{TAG, "onRequestMessagesSuccess getActivity() == null "});
        }
    }

    private void showMessages(ArrayList<MyMsgTypeDetailItemEntity> messages) {
        // An empty or null result on page 0 shows the no-data view. On a later page it shows a "no
        // more" toast and steps pageIndex back, so the next pull asks for that page again.
        if (null != messages && messages.size() > 0) {
            // For example, page 0 with 10 items replaces the list with those 10. A footer pull
            // that returns 10 more on page 1 appends them, and 20 rows are shown.
            if (0 == pageIndex) {
                msgList.clear();
            }
            msgList.addAll(messages);
            adapter.setItems(msgList);
            refreshView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            if (pageIndex == 0) {
                refreshView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                ToastHelper.showShortText("没有了");
                pageIndex -= 1;
            }
        }
    }

    @Override
    public void onRequestMessagesFailure(int retCode, String retMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // Code -1001 is handled exactly like an empty result. Any other code shows retMsg and,
        // past page 0, steps back. For example, at page 2 a failure sets pageIndex to 1, so the
        // next footer pull asks for page 2 again.
        if (-1001 != retCode) {
            ToastHelper.showShortText(retMsg);
            if (pageIndex > 0) {
                pageIndex -= 1;
            }
        } else {
            if (pageIndex == 0) {
                refreshView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {
                ToastHelper.showShortText("没有了");
                pageIndex -= 1;
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        //底部上拉加载更多
        if (null == msgList || msgList.size() == 0) {
            pageIndex = 0;
        } else {
            pageIndex += 1;
        }

        requestMessages();

        // The footer spinner is closed after a fixed 500 ms, whether or not the response has
        // arrived.
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        //顶部下拉刷新
        pageIndex = 0;
        // Page 0 is requested, and its data replaces msgList in showMessages.
        requestMessages();
        refreshView.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }
}
