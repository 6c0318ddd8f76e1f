/*
 * Shows a paged list of messages of a single type, with the title and type taken from the Bundle
 * that MyMessageFragment passes in. pageTime drives paging: "0" asks for the first page and
 * replaces detailList, while a footer pull sets it to the last item's send time, so the next
 * result is appended. A header pull resets it to "0". Results arrive in onRequestMessagesSuccess
 * and onRequestMessagesFailure, where an empty result or error code -1001 shows the empty view on
 * a first page and a "no more" toast on later pages. Rows of type 10 open a media-file page keyed
 * by the item's expand id.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branefen.aicar.R;
import com.branefen.aicar.adapter.MyMsgTypeDetailAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.server.TendMediaFilesFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.PullToRefreshView;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.message.MyMsgTypeDetailItemEntity;
import com.branefen.libaccount.http.inface.message.MessageDataCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 *
 * @desc 我的消息类别详情列表页面。
 *
 */
public class MyMsgTypeDetailFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
        MessageDataCallBack {
    /**
     * Name reported to Umeng in onPageStart/onPageEnd.
     */
    private String pageName = "MyMsgTypeDetailFragment";

    /* 消息标题 */
    private String title;
    /* 消息类别 */
    private int messageType;
    /* 当前消息列表起始消息时间*/
    private String pageTime = "0";
    /**
     * UI参数定义
     */
    /* 数据列表显示View */
    private ListView listView;
    /* 下拉刷新View */
    private PullToRefreshView refreshView;
    /* 空数据显示View */
    private TextView emptyView;
    /* 列表数据适配Adapter */
    private MyMsgTypeDetailAdapter adapter;
    /* 列表标题显示View */
    private TextView titleView;
    /* 返回图标 */
    private ImageView backImage;
    /* 返回文本点击 */
    private LinearLayout backLayout;

    /**
     * 界面内部处理参数定义
     */
    /* 消息列表数据 */
    private ArrayList<MyMsgTypeDetailItemEntity> detailList = new ArrayList<>();

    private Handler handler = new Handler();

    /**
     * args should carry "Title" and "Message_Type", the keys that loadArguments reads.
     */
    public static MyMsgTypeDetailFragment newInstance(Bundle args) {
        MyMsgTypeDetailFragment fragment = new MyMsgTypeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_mymsg_type_detail, container, false);
        initViews(rootView);
        // Runs after initViews because it sets titleView's text, and before requestData because
        // messageType is part of the request.
        loadArguments();
        requestData();
        return rootView;
    }

    private void initViews(View view) {
        backLayout = view.findViewById(R.id.ll_return_view);
        backLayout.setOnClickListener(this);
        backImage = view.findViewById(R.id.iv_common_back);
        backImage.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_common_title_name);
        // Default title, replaced by the "Title" argument whenever arguments exist.
        titleView.setText(R.string.my_message_detail);

        listView = view.findViewById(R.id.lv_msg_detail_list);
        emptyView = view.findViewById(R.id.push_msg_null);
        refreshView = view.findViewById(R.id.refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 仅类别为 10 的消息可查看媒体详情
                if(messageType == 10) {
                    if(detailList == null || detailList.size() <= position) {
                        return;
                    }
                    String expandId = detailList.get(position).getExpandId();
                    if(!TextUtils.isEmpty(expandId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tend_mediaid", expandId);
                        // The media page is started from this fragment with the item's expand id;
                        // an empty id only shows a toast.
                        start(TendMediaFilesFragment.newInstance(bundle));
                    } else {
                        ToastHelper.showShortText("该事件暂无详情查看！");
                    }
                }
            }
        });
        adapter = new MyMsgTypeDetailAdapter(getActivity(), null);
        listView.setAdapter(adapter);
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("Title");
            // Falls back to type 1 when the key is missing.
            messageType = bundle.getInt("Message_Type", 1);
            titleView.setText(title);
        }
    }

    private void requestData() {
        requestMessages();
    }

    private void requestMessages() {
        LoadingDialog.getInstance().showLoadingDialog("");
        // Sends the current messageType and pageTime; this fragment is passed twice, and the
        // outcome comes back through the MessageDataCallBack methods.
        AccountManager.getInstance().requestMyMessageTypeData(messageType, pageTime, this, this);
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
            case R.id.ll_return_view:
                if(getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestMessagesSuccess(ArrayList<MyMsgTypeDetailItemEntity> msgList) {
        LoadingDialog.getInstance().closeLoadingDialog();

        if (msgList != null && msgList.size() > 0) {
            // A pageTime of "0" marks a first-page load, which replaces the list; any other value
            // came from onFooterRefresh, so the rows are appended.
            if("0".equals(pageTime)) {
                detailList.clear();
                detailList.addAll(msgList);
            } else {
                detailList.addAll(msgList);
            }

            adapter.setItems(detailList);
        } else {
            /* 如果是第一次请求数据，显示默认空白界面，若不是则只提示无更多事件 */
            if("0".equals(pageTime)) {
                // On an empty first page, the whole refresh view is swapped for emptyView.
                refreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // After this, pageTime is "0" again, so the next request counts as a first page
                // unless a footer pull sets a cursor first.
                ToastHelper.showShortText("没有了");
                /* 当获取的消息数量为 0 时，将请求时间置为“0” */
                pageTime = "0";
            }
        }
    }

    @Override
    public void onRequestMessagesFailure(int errorCode, String errorMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // Code -1001 is handled exactly like an empty result; any other failure only shows the
        // server's message and leaves the list and pageTime as they were.
        if(-1001 != errorCode) {
            ToastHelper.showShortText(errorMsg);
        } else {
            /* 如果是第一次请求数据，显示默认空白界面，若不是则只提示无更多事件 */
            if("0".equals(pageTime)) {
                refreshView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                ToastHelper.showShortText("没有了");
                /* 将请求时间重置为“0” */
                pageTime = "0";
            }
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // With nothing loaded yet, a footer pull behaves as a first-page load.
        if(detailList == null || detailList.size() == 0) {
            pageTime = "0";
        } else {
            // The send time of the last loaded row becomes the paging cursor, so the server's next
            // page follows on from it.
            pageTime = detailList.get(detailList.size() - 1).getSendTime();
        }

        requestMessages();
        // The refresh indicator is finished after a fixed 500 ms, whether or not the response has
        // arrived; the loading dialog follows the actual request.
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onFooterRefreshComplete();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resetting to "0" makes the response replace detailList instead of adding to it.
        pageTime = "0";
        requestMessages();
        refreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.onHeaderRefreshComplete();
            }
        }, 500);
    }
}
