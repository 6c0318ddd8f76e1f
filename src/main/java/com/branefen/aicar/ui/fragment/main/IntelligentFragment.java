/*
 * Hosts a two-page pager with a tab bar, a message-box icon, an add-device icon, a banner ad slot
 * and a message strip. The strip is filled from SysMsgBean events posted on EventBus. It hides
 * itself after two hours, or when the login observer reports a login or logout. A tap on the strip
 * opens the image page, video player or message center, depending on the message type. The
 * selected tab decides which message-center entry the message-box icon opens. EventBus and the
 * login listener are registered while the view is built and unregistered in onDestroy, which also
 * cancels the hide timer.
 */
package com.branefen.aicar.ui.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.FragmentTabAdapter;
import com.branefen.aicar.c.cdp.AdManager;
import com.branefen.aicar.c.cdp.CdpStatusManager;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.login.LoginActivity;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.device.DeviceListFragment;
import com.branefen.aicar.ui.fragment.hc.HCVideoPlayerActivity;
import com.branefen.aicar.ui.fragment.intelligent.IntelligentCarFragment;
import com.branefen.aicar.ui.fragment.intelligent.IntelligentServerFragment;
import com.branefen.aicar.ui.fragment.mine.MessageCenterActivity;
import com.branefen.aicar.ui.fragment.mine.ShowPushMsgImageFragment;
import com.branefen.aicar.ui.fragment.travels.ui.NoScrollViewPager;
import com.branefen.dao.bean.SysMsgBean;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.AddDeviceListManager;
import com.branefen.libaccount.http.entity.ads.SmartBannerItemEntity;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.login.LoginManager;
import com.mpaas.cdp.CdpAdvertisementView;
import com.mpaas.cdp.structure.SpaceInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import razerdp.basepopup.BasePopupWindow;

/**
 * 智能车联首页
 */
public class IntelligentFragment extends BaseFragment implements View.OnClickListener, ILoginBaseObserver {

    /**
     * Used both as the log tag and as the page name for MobclickAgent.
     */
    private static final String TAG = IntelligentFragment.class.getSimpleName();

    /**
     * Parallel lists: titles holds the tab label for the fragment at the same index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<SmartBannerItemEntity> banners = new ArrayList<>();

    private NoScrollViewPager viewPager;
    /**
     * Set only by tabListener. onMsgBoxClick reads it to choose the message-center entry.
     */
    private int currentTab = 0;

    private LinearLayout layoutMsgTips;
    private TextView tvMsgTip;
    /**
     * Holds at most one pending hide task. scheduleHideTimer creates it and cancelHideTimer clears
     * it.
     */
    private Timer hideTimer;
    /**
     * The message shown in the strip. It is null while the strip is hidden, so a tap then does
     * nothing.
     */
    private SysMsgBean msgBean;
    private DemoPopup popup;
    private CdpAdvertisementView cdpAdvertisementView;

    public static IntelligentFragment newInstance() {
        Bundle args = new Bundle();
        IntelligentFragment fragment = new IntelligentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_intelligent, null);
        initViews(rootView);
        // Paired with unregisterListener in onDestroy. While registered, loginSuccess,
        // loginFailure and logout hide the strip.
        LoginManager.getInstance().registerListener(this);
        CdpStatusManager.getInstance().refreshAll();
        return rootView;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.iv_main_msg_box).setOnClickListener(this);
        rootView.findViewById(R.id.iv_main_add_device).setOnClickListener(this);

        layoutMsgTips = rootView.findViewById(R.id.layout_main_msg_tips);
        // The strip stays hidden until onSysMessageEvent shows it.
        layoutMsgTips.setVisibility(View.GONE);
        tvMsgTip = rootView.findViewById(R.id.tv_main_msg_tip);
        tvMsgTip.setOnClickListener(this);
        layoutMsgTips.setOnClickListener(this);

        viewPager = rootView.findViewById(R.id.intelligent_viewpager);
        // The adapter and titles must be set before setupWithViewPager reads them to build the
        // tabs.
        initViewPager();
        XTabLayout tabs = rootView.findViewById(R.id.layout_intelligent_tabs);
        tabs.addOnTabSelectedListener(tabListener);
        tabs.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        popup = new DemoPopup(getContext());

        // The guard stops a second register call for the same subscriber, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        //CDP 广告位
        cdpAdvertisementView = rootView.findViewById(R.id.pit_cdp_cav);
        // Hidden until loadAdvertisement reports a space with at least one object.
        cdpAdvertisementView.setVisibility(View.GONE);
        loadAdvertisement();
    }

    private void initViewPager() {
        titles.clear();
        fragments.clear();
        // The add order fixes the indexes: 0 is the car page and 1 is the server page. trackTab
        // and onMsgBoxClick depend on these indexes.
        fragments.add(new IntelligentCarFragment());
        fragments.add(new IntelligentServerFragment());
        titles.add(getString(R.string.public_tab_intelligent_car));
        titles.add(getString(R.string.public_tab_intelligent_server));
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageListener);
        // A limit equal to the page count keeps both pages alive when the other page is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * On each tab selection, stores the position, logs the tab event, then scrolls the pager to
     * that page.
     */
    private XTabLayout.OnTabSelectedListener tabListener = new XTabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(XTabLayout.Tab tab) {
            int position = tab.getPosition();
            currentTab = position;
            trackTab(position);
            viewPager.setCurrentItem(position, true);
        }

        @Override
        public void onTabUnselected(XTabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(XTabLayout.Tab tab) {

        }
    };

    private void trackTab(int position) {
        // Maps a tab position to an analytics event name. Positions without a case log nothing.
        switch (position) {
            case 0:
                AnalyticsCollector.getInstance().trackEvent("intelligent_tab_car");
                break;
            case 1:
                //服务
                AnalyticsCollector.getInstance().trackEvent("intelligent_tab_server");
                break;
            case 2:
                AnalyticsCollector.getInstance().trackEvent("intelligent_tab_server");
                break;
        }
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the page time is counted only while the fragment is
        // resumed.
        MobclickAgent.onPageStart(TAG);
    }

    /**
     * 加载 CDP 广告位
     */
    private void loadAdvertisement() {
        //CDP 横幅
        AdManager.getInstance().fetchSpaceInfo("yuzhi_01", new AdManager.AdLoadCallback() {

            @Override
            public void onSuccess2(String spaceCode, SpaceInfo info) {
                // The space code is applied before the view is shown. The show step is posted with
                // runOnUiThread, so the view is only changed on the main thread.
                if (info.spaceObjectList != null && info.spaceObjectList.size() > 0) {
                    cdpAdvertisementView.updateSpaceCode(spaceCode);
                    // When the fragment is no longer attached, getActivity is null and nothing is
                    // shown.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cdpAdvertisementView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail2() {
                // On a failed load, the ad view is hidden on the main thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cdpAdvertisementView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here, and cancelling the timer below, stops later events and timer tasks
        // from touching this fragment's views.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        LoginManager.getInstance().unregisterListener(this);
        cancelHideTimer();
    }

    @Override
    public void onClick(View v) {
        // Sends each click to its handler by view id.
        int id = v.getId();
        if (R.id.iv_main_msg_box == id) {
            onMsgBoxClick();
        } else if (R.id.iv_main_add_device == id) {
            addDevice();
        } else if (R.id.tv_main_msg_tip == id
                || R.id.layout_main_msg_tips == id) {  //消息条
            handleMsgClick();
        } else if (R.id.pit_cdp_cav == id) {  //广告条
            LogUtils.d(TAG, new Object[]{"-----" + v.toString()});
        }
    }

    private void handleMsgClick() {
        // Type 2 opens the image page through the parent MainFragment, passing the URL, time and
        // position. Type 4 starts the video player with URL type 0. Any other type opens
        // message-center entry "2".
        if (msgBean != null) {
            int msgType = msgBean.getMsgType();
            if (2 == msgType) {  //图片消息
                Bundle bundle = new Bundle();
                bundle.putString("push_img_url", msgBean.getMsgUrl());
                bundle.putString("push_img_time", msgBean.getMsgTime());
                bundle.putString("push_img_position", msgBean.getPosition());
                ((MainFragment) getParentFragment()).start(ShowPushMsgImageFragment.newInstance(bundle));
            } else if (4 == msgType) {  //视频消息
                Intent intent = new Intent(getContext(), HCVideoPlayerActivity.class);
                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL, msgBean.getMsgUrl());
                intent.putExtra(HCVideoPlayerActivity.EXTRA_VIDEO_URL_TYPE, 0);
                getContext().startActivity(intent);
            } else {
                openMessageCenter("2");
            }
        }
    }

    //消息提醒
    private void onMsgBoxClick() {
        // Tab 0 opens the entry "0" and tab 1, the server tab, opens the entry "2".
        switch (currentTab) {
            // A currentTab value other than 0 or 1 opens nothing.
            case 0:
                openMessageCenter("0");
                break;
            case 1:
                openMessageCenter("2");
                break;
        }
    }

    private void openMessageCenter(String from) {
        // The event is tracked before the login check, so it is logged even when the user is sent
        // to log in instead.
        AnalyticsCollector.getInstance().trackEvent("mine_message");
        boolean isLogin = AccountManager.getInstance().isLogin();
        if (!isLogin) {
            gotoLogin();
        } else {
            Intent intent = new Intent(getContext(), MessageCenterActivity.class);
            // The "isOpenMsg" extra tells the message center which entry it was opened from.
            intent.putExtra("isOpenMsg", from);

            startActivity(intent);
        }
    }

    /**
     * 去登录
     */
    private void gotoLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // Adds FLAG_ACTIVITY_NEW_TASK to the login intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //添加设备
    private void addDevice() {
        // Asks for a fresh device list, then opens the list page right away without waiting for
        // the result.
        AddDeviceListManager.getInstance().requestUpdateList();
        openDeviceList();
    }

    //打开设备列表
    private void openDeviceList() {
        // Opens the page only when a parent fragment exists, and casts that parent to
        // MainFragment. Type 1 is passed in the bundle.
        if (getParentFragment() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            //显示设备列表
            ((MainFragment) getParentFragment()).start(DeviceListFragment.newInstance(bundle));
        }
    }

    @Override
    public void loginSuccess() {
        hideMsgTipsOnUi();
    }

    @Override
    public void loginFailure() {
        hideMsgTipsOnUi();
    }

    @Override
    public void logout() {
        hideMsgTipsOnUi();
    }

    private void hideMsgTipsOnUi() {
        // The observer callbacks may arrive off the main thread, so hiding is posted to the UI
        // thread. Nothing happens once the fragment is detached.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideMsgTips();
                }
            });
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so views are changed directly. The
     * message is stored even when its content is empty, but the strip is shown only for non-empty
     * content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSysMessageEvent(SysMsgBean msgBean) {
        if (msgBean != null) {
            this.msgBean = msgBean;
            String msgContent = msgBean.getMsgContent();
            LogUtils.d(TAG, new Object[]{"onSysMessageEvent msgBean content=" + msgContent});
            if (!TextUtils.isEmpty(msgContent)) {
                showMsgTip(msgContent);
            }
        }
    }

    private void showMsgTip(String content) {
        tvMsgTip.setText(content);
        layoutMsgTips.setVisibility(View.VISIBLE);
        // Each new message restarts the two-hour hide countdown.
        scheduleHideTimer();
    }

    private void hideMsgTips() {
        layoutMsgTips.setVisibility(View.GONE);
        // Clearing the message makes later taps on the strip do nothing.
        msgBean = null;
    }

    private void scheduleHideTimer() {
        // Cancelling first leaves hideTimer null, so the check below always passes and only one
        // timer is ever pending.
        cancelHideTimer();
        if (hideTimer == null) {
            hideTimer = new Timer();
            hideTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so hiding is posted to the UI
                    // thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideMsgTips();
                            }
                        });
                    }
                }
            }, 2 * 60 * 60 * 1000L);
        }
    }

    private void cancelHideTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Popup built from dialog_layout_device_count. onCreateShowAnimation() scales the height 0 to 1
     * over 300 ms and onCreateDismissAnimation() scales it 1 to 0.
     */
    private class DemoPopup extends BasePopupWindow {
        public DemoPopup(Context context) {
            super(context);
            setContentView(onCreateContentView());
        }

        public View onCreateContentView() {
            return createPopupById(R.layout.dialog_layout_device_count);
        }

        @Override
        protected Animation onCreateShowAnimation() {
            // The four-argument ScaleAnimation pivots at the view's top-left corner, so the popup
            // grows down from its top edge.
            ScaleAnimation animation = new ScaleAnimation(1f, 1f, 0f, 1f);
            animation.setDuration(300);
            return animation;
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            ScaleAnimation animation = new ScaleAnimation(1f, 1f, 1f, 0f);
            animation.setDuration(300);
            return animation;
        }
    }
}
