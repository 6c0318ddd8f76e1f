/*
 * Hosts the app's five bottom tabs as child fragments and switches between them from button
 * clicks, H5 calls and EventBus events. On first creation it builds the five children, and on
 * restore it finds the existing ones. Each switch recolours the icons through a handler message,
 * reports analytics and the time spent on the old tab, and shows the new child. It also registers
 * for login callbacks, asks for storage permissions once, and shows or hides the bottom bar when a
 * child asks. Listener and EventBus registration start in onCreateView and end in onDestroy.
 */
package com.branefen.aicar.ui.fragment.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alipay.alipaylogger.Log;
import com.blankj.utilcode.util.LogUtils;
import com.branefen.aicar.R;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.helper.CarPositionTracker;
import com.branefen.aicar.helper.LocationHelper;
import com.branefen.aicar.ui.fragment.server.IntHolder;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.glpush.GlUMPushAgent;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.aicar.ui.fragment.base.MPaasFragment;
import com.branefen.aicar.ui.fragment.mine.MyFragment;
import com.branefen.commonres.file.PermissionCallback;
import com.branefen.commonres.file.Permissions;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.StorageStateManager;
import com.branefen.libaccount.AccountManager;
import com.branefen.libaccount.UploadMPaaSManager;
import com.branefen.libaccount.http.inface.account.ILoginBaseObserver;
import com.branefen.libaccount.login.LoginManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Objects;

import me.yokeyword.fragmentation.ISupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * mpaas的首页fragment
 */
public class MainFragment extends BaseFragment implements ILoginBaseObserver {
    /**
     * Serves both as the log tag and as the page name passed to MobclickAgent page start and end.
     */
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Static, so each onCreateView replaces it. The weak reference inside keeps it from holding a
     * destroyed fragment alive.
     */
    private static MainHandler handler;
    private Context context;
    /**
     * Indexed by tab number 0 to 4, in the same order used by selectTab, updateTabState and
     * reportTabStay.
     */
    private MPaasFragment[] pageFragments = new MPaasFragment[5];
    private View rootView;
    private Button intelligentBtn;
    private Button sceneBtn;
    private Button serverBtn;
    private Button shopBtn;
    private Button myBtn;
    /**
     * The five flags start false and are changed only by updateTabState, which clears all of them
     * and sets at most one. updateTabIcons reads them.
     */
    private boolean intelligentSelected; // 选中  智能车控 图标
    private boolean sceneSelected; // 选中  场景 图标
    private boolean serverSelected; // 选中  服务 图标
    private boolean shopSelected; // 选中  商城 图标
    private boolean accountSelected; // 选中  我的 图标
    private int currentTab = 0; // 当前显示的tab index
    private long tabStartTime = System.currentTimeMillis(); //用于记录tab上次显示开始时间，包括App启动
    private LinearLayout bottomBarLayout;

    public MainFragment() {
    }

    /**
     * Supplies an empty arguments bundle so the fragment library always finds one when it restores
     * the fragment.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        context = getActivity();
        // The Handler is built on the thread running onCreateView, which is the main thread, so
        // icon refreshes run on the UI thread.
        handler = new MainHandler(this);

        // 初始化子fragment
        initChildFragments();
        initViews();
        // 首次进入首页: 说明并申请存储权限
        if (!MmkvStore.getBoolean("is_permissions_agreed", false)) {
            PermissionAgreeCallback callback = new PermissionAgreeCallback();
            callback.fragment = this;
            // The callback receives this fragment so it can go on to request permissions or show
            // the fallback dialog.
            Permissions.requestStoragePermissionsWithRationale(context, callback);
        }
        // 注册登录监听
        LoginManager.getInstance().registerListener(this);

        // 注册事件监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    private void initChildFragments() {
        // A found IntelligentFragment means the fragment library has already restored the children
        // after recreation. Creating new ones would stack duplicates.
        MPaasFragment intelligentFM = findChildFragment(IntelligentFragment.class);
        if (null == intelligentFM) {
            pageFragments[0] = IntelligentFragment.newInstance();
            pageFragments[1] = SceneNewFragment.newInstance();
            pageFragments[2] = ServerNewFragment.newInstance();
            pageFragments[3] = ShopNewFragment.newInstance();
            pageFragments[4] = MyFragment.newInstance();
            currentTab = 0;
            // Adds all five children to the container and shows only the one at currentTab (0).
            // The other four are hidden.
            loadMultipleRootFragment(R.id.fl_main_content, currentTab, pageFragments[0],
                    pageFragments[1], pageFragments[2], pageFragments[3], pageFragments[4]);
        } else {
            // 这里库已经做了Fragment恢复, 直接查找已有的子Fragment
            pageFragments[0] = intelligentFM;
            pageFragments[1] = findChildFragment(SceneNewFragment.class);
            pageFragments[2] = findChildFragment(ServerNewFragment.class);
            pageFragments[3] = findChildFragment(ShopNewFragment.class);
            pageFragments[4] = findChildFragment(MyFragment.class);
        }
    }

    /**
     * 初始化view
     */
    private void initViews() {
        bottomBarLayout = rootView.findViewById(R.id.fragment_main_witch_btns);
        // 底部Tab按钮初始化
        intelligentBtn = rootView.findViewById(R.id.btn_main_intelligent);
        sceneBtn = rootView.findViewById(R.id.btn_main_scene);
        serverBtn = rootView.findViewById(R.id.btn_main_server);
        shopBtn = rootView.findViewById(R.id.btn_main_shop);
        myBtn = rootView.findViewById(R.id.btn_main_my);

        // Each button maps to a fixed tab index, 0 to 4 from left to right.
        intelligentBtn.setOnClickListener(this::onIntelligentTabClick);
        sceneBtn.setOnClickListener(this::onSceneTabClick);
        serverBtn.setOnClickListener(this::onServerTabClick);
        shopBtn.setOnClickListener(this::onShopTabClick);
        myBtn.setOnClickListener(this::onMyTabClick);
    }


    private void onIntelligentTabClick(View view) {
        selectTab(0);
    }

    private void onSceneTabClick(View view) {
        selectTab(1);
    }

    private void onServerTabClick(View view) {
        selectTab(2);
    }

    private void onShopTabClick(View view) {
        selectTab(3);
    }

    private void onMyTabClick(View view) {
        selectTab(4);
    }

    // 多Fragment切换,根据下标
    public void selectTab(int tabIndex) {
        // Tapping the current tab does nothing: no analytics, no stay report and no icon refresh.
        if (currentTab == tabIndex) {
            return;
        }
        // Icon flags are updated first, but the redraw itself runs later through the handler.
        updateTabState(tabIndex);
        switch (tabIndex) {
            case 0: // 智能
                UploadMPaaSManager.getInstance().reportClickTabBottomEvent("Intelligent");
                AnalyticsCollector.getInstance().trackEvent("main_intelligent");
                StatusBarHelper.setStatusBarLightMode(this.getActivity(), false);
                break;
            case 1: //场景
                // Tabs 1 to 3 call checkLogin, and tabs 0 and 4 do not.
                checkLogin();
                UploadMPaaSManager.getInstance().reportClickTabBottomEvent("Scene");
                AnalyticsCollector.getInstance().trackEvent("main_scene");
                StatusBarHelper.setStatusBarLightMode(this.getActivity(), false);
                break;
            case 2: // 服务
                checkLogin();
                UploadMPaaSManager.getInstance().reportClickTabBottomEvent("Server");
                AnalyticsCollector.getInstance().trackEvent("main_server");
                StatusBarHelper.setStatusBarLightMode(this.getActivity(), false);
                break;
            case 3: // 商城
                checkLogin();
                UploadMPaaSManager.getInstance().reportClickTabBottomEvent("Shop");
                AnalyticsCollector.getInstance().trackEvent("main_shop");
                StatusBarHelper.setStatusBarLightMode(this.getActivity(), false);
                break;
            case 4: // 我的
                UploadMPaaSManager.getInstance().reportClickTabBottomEvent("My");
                AnalyticsCollector.getInstance().trackEvent("main_mine");
                // Only the My tab turns on light status-bar mode. Every other tab turns it off.
                StatusBarHelper.setStatusBarLightMode(this.getActivity(), true);
                break;
        }
        // currentTab still holds the old index here, so the old child is hidden and the stay
        // report covers the tab being left.
        showHideFragment(pageFragments[tabIndex], pageFragments[currentTab]);
        // 保存上次切换停留的时间并上报打点
        reportTabStay(currentTab);
        currentTab = tabIndex; // 选中完成后再更新当前显示的tab
    }

    /**
     * 进行切换Tab的日志上报
     *
     * @param tabIndex tab标记
     */
    private void reportTabStay(int tabIndex) {
        // Any index outside 0 to 4 leaves the name empty and returns before the timer is reset.
        String tabName = "";
        switch (tabIndex) {
            case 0: // AICAR
                tabName = "Intelligent";
                break;
            case 1: // Scene
                tabName = "Scene";
                break;
            case 2: // Server
                tabName = "Server";
                break;
            case 3: // Shop
                tabName = "Shop";
                break;
            case 4: // My
                tabName = "My";
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(tabName)) {
            return;
        }

        // For example, if tabStartTime is 10000 ms and the switch happens at 13500 ms, stay is 3.5
        // and "3.5" is reported.
        double stay = (System.currentTimeMillis() - tabStartTime) / 1000.0;
        // Resetting here starts timing the new tab. The first report also includes time since the
        // fragment was constructed, because the field is initialised then.
        tabStartTime = System.currentTimeMillis();

        UploadMPaaSManager.getInstance().reportTabBottomEvent(tabName, String.valueOf(stay));
    }

    private void checkLogin() {
        AccountManager.getInstance().isLogin();
    }

    /**
     * 联动切换图标和颜色
     */
    private void updateTabIcons() {
        // Returns early if onCreateView has not yet stored the activity as context.
        if (null == context) {
            return;
        }
        Drawable drawable = null;
        drawable = context.getResources().getDrawable(
                intelligentSelected ? R.drawable.icon_main_intelligent_sel : R.drawable.icon_main_intelligent);
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        intelligentBtn.setCompoundDrawables(null, drawable, null, null);
        intelligentBtn.setTextColor(intelligentSelected ?
                context.getResources().getColor(R.color.public_color_theme) :
                context.getResources().getColor(R.color.public_color_333333));

        drawable = context.getResources().getDrawable(
                sceneSelected ? R.drawable.icon_main_scene_sel : R.drawable.icon_main_scene);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        sceneBtn.setCompoundDrawables(null, drawable, null, null);
        sceneBtn.setTextColor(sceneSelected ?
                context.getResources().getColor(R.color.public_color_theme) :
                context.getResources().getColor(R.color.public_color_333333));

        drawable = context.getResources().getDrawable(
                serverSelected ? R.drawable.icon_main_server_sel : R.drawable.icon_main_server);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        serverBtn.setCompoundDrawables(null, drawable, null, null);
        serverBtn.setTextColor(serverSelected ?
                context.getResources().getColor(R.color.public_color_theme) :
                context.getResources().getColor(R.color.public_color_333333));

        drawable = context.getResources().getDrawable(
                shopSelected ? R.drawable.icon_main_shop_sel : R.drawable.icon_main_shop);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        shopBtn.setCompoundDrawables(null, drawable, null, null);
        shopBtn.setTextColor(shopSelected ?
                context.getResources().getColor(R.color.public_color_theme) :
                context.getResources().getColor(R.color.public_color_333333));

        drawable = context.getResources().getDrawable(
                accountSelected ? R.drawable.icon_main_account_sel : R.drawable.icon_main_account);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        myBtn.setCompoundDrawables(null, drawable, null, null);
        myBtn.setTextColor(accountSelected ?
                context.getResources().getColor(R.color.public_color_theme) :
                context.getResources().getColor(R.color.public_color_333333));
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtils.v(new Object[]{TAG, "onHiddenChanged.." + hidden});
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        CarPositionTracker.getInstance().startUpdateCarPosTimer();
        LogUtils.v(new Object[]{TAG, "onResume..startAMapLocationClientListener"});
        LocationHelper.getInstance().startLocating();

        // When the user returns from the all-files settings screen with access granted, any
        // fallback dialog still open is dismissed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss(); // 权限已授予，关闭弹窗
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        LogUtils.v(new Object[]{TAG, "onPause.."});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().unregisterListener(this);
        LogUtils.v(new Object[]{TAG, "onDestroy.."});

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void loginSuccess() {
        // 添加友盟别名
        String userId = AccountManager.getInstance().getAccountId();
        // A push alias is added only for a non-empty account id, under the alias type
        // "SCENE_SMART".
        if (!TextUtils.isEmpty(userId)) {
            GlUMPushAgent.getInstance().addAlias(userId, "SCENE_SMART");
        }
    }

    @Override
    public void loginFailure() {

    }

    @Override
    public void logout() {
        // On logout, the push agent is told to log out as well.
        GlUMPushAgent.getInstance().loginOut();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        LogUtils.i(new Object[]{TAG, "onSupportVisible"});
        // Only INVISIBLE is restored here. A bar set to GONE by setBottomBarVisible stays hidden.
        int visibility = bottomBarLayout.getVisibility();
        if (visibility == View.INVISIBLE) {
            bottomBarLayout.setVisibility(View.VISIBLE);
        }
        // Tab 4 is skipped, matching selectTab, where the My tab does not call checkLogin.
        if (4 != currentTab) {
            checkLogin();
        }
    }

    /**
     * 切换Tab，更新状态
     */
    private void updateTabState(int showTabIndex) {
        // All flags are cleared first, so an index outside 0 to 4 leaves every icon unselected.
        intelligentSelected = false;
        sceneSelected = false;
        serverSelected = false;
        shopSelected = false;
        accountSelected = false;

        switch (showTabIndex) {
            case 0: // 智能
                intelligentSelected = true;
                break;
            case 1: //场景
                sceneSelected = true;
                break;
            case 2: // 服务
                serverSelected = true;
                break;
            case 3: // 商城
                shopSelected = true;
                break;
            case 4: // 我的
                accountSelected = true;
                break;
            default:
                break;
        }
        // 16: 刷新Tab图标
        handler.sendEmptyMessage(16);
    }

    /**
     * 从H5代码中切换场景、服务、商城
     */
    public void switchPageFromH5(final int index) {
        LogUtils.d(new Object[]{TAG, "switchPageFragmentFromH5,index =" + index});
        // With no attached activity the request is dropped. Otherwise selectTab runs on the UI
        // thread, because H5 bridge calls may arrive on another thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectTab(index);
                }
            });
        }
    }

    /**
     * Keeps only a weak reference to the fragment, so pending messages do not keep it in memory.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainFragment> fragmentRef;

        private MainHandler(MainFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null once the fragment has been collected, and the message is then ignored.
            MainFragment fragment = this.fragmentRef.get();
            if (null != fragment) {
                fragment.handleHandlerMessage(msg);
            }
        }
    }

    /**
     * Only what 16 is handled. Any other message is ignored.
     */
    private void handleHandlerMessage(Message msg) {
        switch (msg.what) {
            case 16:
                updateTabIcons();
                break;
        }
    }

    /**
     * 0 hides the bar with GONE, 1 shows it, and any other value leaves it unchanged. The change
     * runs on the UI thread.
     */
    public void setBottomBarVisible(final int show) {
        LogUtils.i(new Object[]{TAG, "setBottomBarShow : show= " + show});
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show == 0) {
                    bottomBarLayout.setVisibility(View.GONE);
                } else if (show == 1) {
                    bottomBarLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 切换底部Tab事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchBottomTab(IntHolder event) {
        // EventBus delivers on the main thread because of ThreadMode.MAIN. The holder's value is
        // used directly as the tab index.
        if (null == event) {
            return;
        }
        LogUtils.d(new Object[]{TAG, "onSwitchBottomTab event=" + event.getValue()});
        selectTab(event.getValue());
    }

    //-------------------申请权限----------------------------
    Dialog permissionDialog;

    /**
     * The fallback after the rationale is cancelled. It shows a custom dialog only on Android 11
     * or later, and only when all-files access is missing. Confirm opens the settings page, and
     * onResume dismisses the dialog once access is granted.
     */
    final void showPermissionDialog() {
        // 1. 检查版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 2. 检查是否有权限
            if (!Environment.isExternalStorageManager()) {

                // 获取自定义布局的 View
                View view = LayoutInflater.from(context).inflate(R.layout.public_layout_dialog_permission_hyh, null);
                // 创建 Dialog 实例
                permissionDialog = new Dialog(context);
                // 设置 Dialog 的内容视图
                permissionDialog.setContentView(view);
                // 设置 Dialog 背景为圆角
                Objects.requireNonNull(permissionDialog.getWindow()).setBackgroundDrawableResource(R.drawable.public_dialog_corner_bg);
                // 显示 Dialog
                permissionDialog.show();

                // 同意按钮监听器
                view.findViewById(R.id.dialog_btn_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog stays open while settings is shown. onResume closes it if
                        // access was granted.
                        requestAllFilesAccess(); // 跳转到全局存储访问权限设置页面
                    }

                });

                // 取消按钮监听器
                view.findViewById(R.id.dialog_btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss(); // 关闭 Dialog
                    }
                });
            }
        }
    }

    // 申请 MANAGE_EXTERNAL_STORAGE 权限(需要跳转到设置页面授权)
    final void requestAllFilesAccess() {
        // On Android 11 and later, all-files access can only be granted on this system settings
        // screen.
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // The package URI opens the settings page for this app rather than the list of all apps.
        intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
        startActivityForResult(intent, 123);
    }

    /**
     * Requests the regular storage permissions. When the request completes, the shared
     * StorageStateManager is notified.
     */
    final void requestStoragePermission() {
        Permissions.requestStoragePermissionsWithCallback(getContext(), new PermissionCallback() {
            @Override
            public void onComplete() {
                Log.d("devlog", "ysdfsytufgsf  onGranted");
                StorageStateManager.getInstance().onStorageGranted();
            }
        });
    }

}
