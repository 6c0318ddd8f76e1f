/*
 * Shows the message overview list, mixing messages fetched from the server with one locally stored
 * capture-record entry. onCreateView builds the views and calls loadMessages, which puts the
 * stored capture entry on screen at once and then asks AccountManager for the server list, with
 * this fragment as the callback. The success callback rebuilds messageList from server items of
 * type 7 or 10 plus a type-0 capture entry. While the fragment is started, SysMsgBean events from
 * EventBus replace that entry. Tapping a row opens a detail page through the parent
 * MessageCenterFragment.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.MyMessageAdapter;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.views.dialogs.LoadingDialog;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.dao.DaoDbManager;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.http.entity.message.MyMessageNewItemEntity;
import com.branefen.libaccount.http.inface.message.NewMessageCallBack;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;

import me.yokeyword.fragmentation.ISupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * @desc 我的消息列表界面。
 *
 */
public class MyMessageFragment extends BaseFragment implements View.OnClickListener, NewMessageCallBack {

    /**
     * Name reported to Umeng in onPageStart/onPageEnd and used as the log tag in
     * onSysMessageEvent.
     */
    private String pageName = "MyMessageFragment";
    /**
     * UI参数定义
     */
    /* 消息列表显示ListView */
    private ListView messageListView;
    /* 无数据时显示界面 */
    private RelativeLayout noDataLayout;
    /* 消息列表数据适配Adapter */
    private MyMessageAdapter adapter;

    /**
     * 其他参数定义
     */
    /* 消息列表显示数据 */
    private ArrayList<MyMessageNewItemEntity> messageList = new ArrayList<>();
    /* 最新的抓拍消息 */
    private SysMsgBean lastCaptureMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_my_message, container, false);
        // initViews must run before loadMessages, because addCaptureRecord writes into the adapter
        // and the views that are looked up here.
        initViews(rootView);
        loadMessages();
        return rootView;
    }

    private void initViews(View view) {
        noDataLayout = view.findViewById(R.id.rl_nodata);
        messageListView = view.findViewById(R.id.lv_message_list);
        // The adapter starts with no items; every later fill goes through setItems with
        // messageList.
        adapter = new MyMessageAdapter(getActivity(), null);
        messageListView.setAdapter(adapter);

        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Guards against a click position that no longer exists after messageList was
                // rebuilt by a callback or an event.
                if(messageList == null || messageList.size() <= position) {
                    return;
                }

                Bundle bundle = new Bundle();
                // Type 0 marks the local capture entry; the server items that are kept have type 7
                // or 10, so any positive type opens the type-detail page.
                int messageType = messageList.get(position).getMessageType();

                bundle.putString("Title", messageList.get(position).getTitle());
                bundle.putInt("Message_Type", messageType);

                // The cast requires this fragment to be hosted inside MessageCenterFragment; the
                // detail page is pushed onto that parent's stack, and its title and type travel in
                // the Bundle.
                if(messageType > 0) {
                    ((MessageCenterFragment)getParentFragment()).start(MyMsgTypeDetailFragment.newInstance(bundle));
                } else {
                    ((MessageCenterFragment)getParentFragment()).start(MyCarCaptureMsgDetailFragment.newInstance(bundle));
                }
            }
        });
    }

    /* 拉取消息列表 */
    private void loadMessages() {
        messageList.clear();
        // Shows the stored capture entry right away, so the page has content while the request is
        // pending; the success callback clears and rebuilds the list anyway.
        addCaptureRecord();
        LoadingDialog.getInstance().showLoadingDialog("正在获取中");
        // The fragment is passed as both the second and the third argument; results arrive in
        // onRequestNewMessageSuccess or onRequestNewMessageFailure.
        AccountManager.getInstance().getMyNewMessage("", this, this);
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
    public void onSupportInvisible() {
        super.onSupportInvisible();
        // Closes the loading dialog when this page is hidden, so a dialog from a request that is
        // still pending does not stay over another page.
        LoadingDialog.getInstance().closeLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
            case R.id.ll_return_view:
                if(getActivity() != null) {
                    ((ISupportActivity)getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 消息列表请求成功回调
     *
     * @param messages 消息列表
     */
    @Override
    public void onRequestNewMessageSuccess(ArrayList<MyMessageNewItemEntity> messages) {
        LoadingDialog.getInstance().closeLoadingDialog();

        // Clearing also removes the capture entry added by addCaptureRecord; it is added again
        // below, so after a success the list holds at most one type-0 row.
        messageList.clear();

        // messages must not be null, because the enhanced for loop would throw
        // NullPointerException on null.
        for (MyMessageNewItemEntity itemEntity : messages) {
            /* 仅保留类别为 7 和 10 的消息 */
            if(itemEntity.getMessageType() == 7 || itemEntity.getMessageType() == 10) {
                messageList.add(itemEntity);
            }
        }

        lastCaptureMsg = DaoDbManager.getInstance().queryLastCaptureMsg();
        // The capture entry is added after the server items, so it shows as the last row.
        if (lastCaptureMsg != null) {
            MyMessageNewItemEntity addTempBean = new MyMessageNewItemEntity();
            addTempBean.setTitle("抓拍记录");
            addTempBean.setContent(lastCaptureMsg.getMsgContent());
            addTempBean.setMessageType(0);
            addTempBean.setSendTime(lastCaptureMsg.getMsgTime());
            messageList.add(addTempBean);
        }

        // Shows the list when any row exists, including only the capture entry; otherwise it shows
        // the empty-data layout.
        if (messageList != null && messageList.size() > 0) {
            adapter.setItems(messageList);
            noDataLayout.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
        } else {
            messageListView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 消息列表请求失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     */
    @Override
    public void onRequestNewMessageFailure(int errorCode, String errorMsg) {
        LoadingDialog.getInstance().closeLoadingDialog();
        // On failure the list keeps whatever addCaptureRecord already showed, or stays in its
        // layout default when nothing was stored.
        ToastHelper.showShortText(errorMsg);
    }

    /* 加载已保存的抓拍记录 */
    private void addCaptureRecord() {
        // Uses the same database query as the success callback. With no stored capture the views
        // are left untouched.
        SysMsgBean lastCaptureRecord = DaoDbManager.getInstance().queryLastCaptureMsg();
        if (lastCaptureRecord != null) {
            MyMessageNewItemEntity addTempBean = new MyMessageNewItemEntity();
            addTempBean.setTitle("抓拍记录");
            addTempBean.setContent(lastCaptureRecord.getMsgContent());
            addTempBean.setMessageType(0);
            addTempBean.setSendTime(lastCaptureRecord.getMsgTime());
            messageList.add(addTempBean);
            adapter.setItems(messageList);
            noDataLayout.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered check stops a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (EventBus.getDefault().isRegistered(this)) {
            // Unregistering in onStop means capture events that arrive while the fragment is
            // stopped are not delivered here.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler changes the adapter and view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onSysMessageEvent(SysMsgBean sysEevent) {
        if(sysEevent == null) {
            return;
        }

        LogUtils.d(new Object[]{pageName, "onSysMessageEvent sysEevent=" + sysEevent.getMsgContent()});

        // Removes every type-0 row first, so the list holds at most one capture entry whichever
        // branch runs next.
        Iterator<MyMessageNewItemEntity> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            if(iterator.next().getMessageType() == 0) {
                iterator.remove();
            }
        }

        // Message types 2 and 4 create a fresh capture row from the event. Any other type only
        // drops the old one; for example, an event of type 3 turns rows [7, 0] into [7].
        if(2 == sysEevent.getMsgType() || 4 == sysEevent.getMsgType()) {
            MyMessageNewItemEntity addTempBean = new MyMessageNewItemEntity();
            addTempBean.setTitle("抓拍记录");
            addTempBean.setContent(sysEevent.getMsgContent());
            addTempBean.setMessageType(0);
            addTempBean.setSendTime(sysEevent.getMsgTime());
            messageList.add(addTempBean);

            adapter.setItems(messageList);
            noDataLayout.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
        } else {
            adapter.setItems(messageList);
            // When server rows remain, the list stays visible and only its contents change.
            if (messageList.isEmpty()) {
                messageListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
