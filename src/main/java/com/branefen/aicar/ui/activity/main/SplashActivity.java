/*
 * Decides on every launch whether to show the four-page guide, the agreement dialog, or go
 * straight to MainActivity, based on the stored flags "IS_AGREE" and "IS_SHOW_INTRODUCE". onCreate
 * reads both flags and initialises the SDKs only when the user has already agreed; setupIntroduce
 * then builds the guide pager, loads any cached ad image, starts an asynchronous protocol-time
 * check, and branches. Confirming the agreement initialises the remaining SDKs and opens
 * MainActivity after 600 ms; declining shows a notice at most twice before the activity closes.
 * The fields agreed, privacyTimeChanged and privacyProtocolTime are shared between the
 * protocol-time callback and the dialogs that run later.
 */
package com.branefen.aicar.ui.activity.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alipay.mobile.framework.quinoxless.QuinoxlessPrivacyUtil;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.app.AiCarApplication;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.activity.web.WebActivity;
import com.branefen.aicar.ui.fragment.main.IntroduceFragment;
import com.branefen.aicar.ui.views.IndicatorView;
import com.branefen.aicar.ui.views.dialogs.AgreeMentDialog;
import com.branefen.commonres.config.AppSrcConst;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.commonres.util.NetworkUtils;
import com.branefen.commonres.util.ToastHelper;
import com.branefen.commonres.widget.CircleProgressbar;
import com.branefen.commonres.widget.GlDialog;
import com.branefen.libaccount.CommonManager;
import com.branefen.libaccount.http.entity.privacy.PrivacyProtocolTimeCallback;
import com.branefen.libaccount.http.inface.ads.StartAdCallBack;
import com.gyf.immersionbar.ImmersionBar;
import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 首次进入APP
 * 引导页、协议、首页广告、跳过
 */

public class SplashActivity extends SupportActivity implements View.OnClickListener, StartAdCallBack {
    private static final String TAG = "SplashActivity";

    /**
     * Created on the main thread, so posted runnables run on the UI thread; it delays the
     * post-agreement steps by 600 ms.
     */
    final Handler handler = new Handler();

    private FrameLayout timeLayout;
    private RelativeLayout introduceLayout;
    private ViewPager introduceViewPager;
    private IndicatorView introduceIndicator;
    private Button gotoMainButton;

    private ImageView adImage;
    private Button skipButton;

    // 引导页是否完成
    private boolean introduceDone = false;

    private int countdown = 5;
    /**
     * Starts from the stored "IS_AGREE" and is cleared by the protocol-time callback when the
     * server's protocol time differs from the stored one.
     */
    private boolean agreed;
    // 是否第一次打开显示引导页
    private boolean hadShowIntroduce;
    private boolean hadAdsShow = false;
    /**
     * Server protocol time, passed to AgreeMentDialog and written to storage only after the user
     * confirms.
     */
    private String privacyProtocolTime;
    /**
     * Set only when a stored protocol time exists and differs from the server's; the dialog then
     * shows the changed-protocol case.
     */
    private boolean privacyTimeChanged = false;
    /**
     * Number of declines answered with the notice dialog; the third decline closes the activity.
     */
    private int disagreeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackground(null);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_splash);

        // 在点击同意用户协议后再初始化sdk;
        agreed = MmkvStore.getBoolean("IS_AGREE", false);
        if (agreed) {
            AiCarApplication.getInstance().initSDK();
            QuinoxlessPrivacyUtil.setUserAgreedState(getApplicationContext(), agreed);
        }
        hadShowIntroduce = MmkvStore.getBoolean("IS_SHOW_INTRODUCE", false);

        initViews();
        setupIntroduce();
    }

    private void initViews() {
        timeLayout = (FrameLayout) findViewById(R.id.splash_layout_time);
        adImage = (ImageView) findViewById(R.id.splash_ad);
        adImage.setOnClickListener(this);

        introduceLayout = (RelativeLayout) findViewById(R.id.splash_layout_introduce);
        introduceViewPager = (ViewPager) findViewById(R.id.splash_introduce_viewpager);
        introduceIndicator = (IndicatorView) findViewById(R.id.splash_introduce_indicator);
        // Must match the four IntroduceFragment pages added in setupIntroduce and the last-page
        // check (position 3) in pageChangeListener.
        introduceIndicator.setIndicatorCount(4);
        gotoMainButton = (Button) findViewById(R.id.splash_introduce_btn_goto_main);
        gotoMainButton.setOnClickListener(this);

        skipButton = (Button) findViewById(R.id.btn_skip);
        skipButton.setOnClickListener(this);
        skipButton.setVisibility(View.GONE);
    }

    private void setupIntroduce() {
        //初始化适配器
        List<Fragment> introduceFragments = new ArrayList<>();
        introduceFragments.add(IntroduceFragment.newInstance(0));
        introduceFragments.add(IntroduceFragment.newInstance(1));
        introduceFragments.add(IntroduceFragment.newInstance(2));
        introduceFragments.add(IntroduceFragment.newInstance(3));
        IntroducePagerAdapter pagerAdapter = new IntroducePagerAdapter(getSupportFragmentManager(), introduceFragments);
        introduceViewPager.setAdapter(pagerAdapter);
        introduceViewPager.addOnPageChangeListener(pageChangeListener);
        // A limit of 4 keeps every guide page alive, so swiping never recreates an
        // IntroduceFragment.
        introduceViewPager.setOffscreenPageLimit(introduceFragments.size());// 预加载全部

        // 获取启动页广告和协议时间
        hadAdsShow = loadSplashImage();
        requestPrivacyTime();

        // Must be stored before the branch below, because gotoMainPage reads the forwarded extras
        // from it.
        launchIntent = getIntent();

        // Seen guide and agreed goes straight to MainActivity; seen guide but not agreed shows the
        // dialog; first launch shows the guide, whose enter button later opens the dialog. The
        // agreed value used here is the one read in onCreate, so a later change from the
        // protocol-time callback affects only later decisions and the stored flag for the next
        // launch.
        if (hadShowIntroduce) {
            if (agreed) {
                gotoMainPage();
                finish();
            } else {
                showAgreementDialog(agreed);
            }
        } else {
            showIntroducePage();
        }
    }

    /**
     * Compares the server's protocol time with "privacy_protocol_time". If nothing is stored, the
     * time is saved. If stored "A" differs from server "B", the agreement is revoked and "B" is
     * saved only after the user confirms, so declining keeps the mismatch for the next launch. An
     * empty server time or a failed request changes nothing.
     */
    private void requestPrivacyTime() {
        CommonManager.getInstance().getPrivacyProtocolTime(new PrivacyProtocolTimeCallback() {
            @Override
            public void onSuccess(String time) {
                privacyProtocolTime = time;
                LogUtils.d(TAG, "getPrivacyProtocolTime : " + privacyProtocolTime);
                if (!TextUtils.isEmpty(privacyProtocolTime)) {
                    final String lastTime = MmkvStore.getString("privacy_protocol_time", null);
                    if (TextUtils.isEmpty(lastTime)) {
                        MmkvStore.putString("privacy_protocol_time", privacyProtocolTime);
                    } else if (!time.equals(lastTime)) {
                        privacyTimeChanged = true;
                        // 协议时间不一致时，需重新显示协议弹窗;清除webview缓存，防止协议文件有更新而缓存还为旧数据的情况
                        agreed = false;
                        QbSdk.clearAllWebViewCache(AiCarApplication.getConext(), true);
                        MmkvStore.putBoolean("IS_AGREE", agreed);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorReason) {
            }
        }, this);
    }

    /**
     * 有保存的广告图片时加载该图片
     */
    private boolean loadSplashImage() {
        // Hidden by default; Glide only fills the view, so showing it is left to the countdown
        // code.
        adImage.setVisibility(View.GONE);
        // 查询保存的广告图片
        String savePath = MmkvStore.getString("SPLASH_IMAGE_PATH", "");
        if (!TextUtils.isEmpty(savePath)) {
            // Loading is asynchronous, so the method returns true even if the path later fails to
            // load; in that case the error drawable splash_bg is shown.
            Glide.with(this)
                    .load(savePath)
                    .placeholder(R.drawable.splash_bg)
                    .error(R.drawable.splash_bg)
                    .centerCrop()
                    .into(adImage);
            return true;
        }
        return false;
    }

    private CircleProgressbar.CountdownProgressListener progressListener = this::onProgress;

    private void onProgress(int what, int progress) {
        if (what == 1 && progress == 100 && !introduceDone) {
            LogUtils.e(new Object[]{TAG, "onProgress: ==" + progress});
        }
    }

    /**
     * A true argument skips the dialog entirely and goes to MainActivity; false always shows
     * AgreeMentDialog.
     */
    private void showAgreementDialog(boolean isAgree) {
        LogUtils.d(TAG, "showAgreementDialog,isAgree=" + isAgree);
        if (!isAgree) {
            new AgreeMentDialog(this, R.style.agreement_dialog, privacyTimeChanged,
                    privacyProtocolTime, new AgreeMentDialog.OnCloseListener() {
                @Override
                public void onClickConfirm(Dialog dialog, boolean isAgree) {
                    if (isAgree) {
                        dialog.dismiss();
                        AiCarApplication.getInstance().initSDK();
                        // Steps that need the user's consent run after the dialog is dismissed and
                        // initSDK has run: privacy broadcast, other SDKs, the Mob grant, then
                        // saving the new protocol time, launching MainActivity and finishing.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QuinoxlessPrivacyUtil.sendPrivacyAgreedBroadcast(getApplicationContext());
                                AiCarApplication.getInstance().initOtherSDK();
                                //Mob隐私条款设置
                                MobSDK.submitPolicyGrantResult(true, null);
                                if (privacyTimeChanged) {
                                    MmkvStore.putString("privacy_protocol_time", privacyProtocolTime);
                                }
                                gotoMainPage();
                                finish();
                            }
                        }, 600);
                    } else {
                        // With disagreeCount 0 or 1, the notice is shown and the count increases.
                        // At 2, the count resets and the activity finishes, so the third decline
                        // exits.
                        if (disagreeCount < 2) {
                            dialog.dismiss();
                            showDisagreeDialog();
                            disagreeCount++;
                        } else {
                            disagreeCount = 0;
                            finish();
                        }
                    }
                }

                @Override
                public void onClickLinkText(Dialog dialog, int clickNumber) {
                    // Link 0 opens the user agreement and link 1 the privacy policy in
                    // WebActivity, with the app name formatted into the title; without a network
                    // connection only a toast is shown.
                    if (NetworkUtils.isNetworkAvailable()) {
                        String loadTitle = "";
                        Intent intent = new Intent(SplashActivity.this, WebActivity.class);
                        if (clickNumber == 0) {
                            loadTitle = getString(R.string.title_app_server_protocol);
                            loadTitle = String.format(loadTitle, AppSrcConst.appName);
                            intent.putExtra("loadurl", AppSrcConst.agreementUrl);
                            intent.putExtra("loadtitle", loadTitle);
                            AnalyticsCollector.getInstance().trackEvent("dialog_agreement_user");
                        } else if (1 == clickNumber) {// 隐私协议
                            loadTitle = getString(R.string.title_app_secret_protocol);
                            loadTitle = String.format(loadTitle, AppSrcConst.appName);
                            intent.putExtra("loadurl", AppSrcConst.privacyUrl);
                            intent.putExtra("loadtitle", loadTitle);
                            AnalyticsCollector.getInstance().trackEvent("dialog_agreement_private");
                        }
                        startActivity(intent);
                    } else {
                        ToastHelper.showShortResId(R.string.public_network_off);
                    }
                }
            }).show();
        } else {
            // Mob隐私条款设置
            MobSDK.submitPolicyGrantResult(true, null);
            gotoMainPage();
            finish();
        }
    }

    private Intent launchIntent;

    /**
     * Marks the user as agreed for the Alipay privacy utility, then forwards the launch intent's
     * "intention" together with the extras that belong to it. For example, intention "open_shop"
     * with product "p1" gives MainActivity intention "open_shop" and product "p1"; an unrecognised
     * intention is forwarded alone.
     */
    private void gotoMainPage() {
        QuinoxlessPrivacyUtil.setUserAgreedState(getApplicationContext(), true);
        LogUtils.d(TAG, "gotoMainPage");

        Intent intent = new Intent(this, MainActivity.class);
        if (null != launchIntent) {
            String bundle = launchIntent.getStringExtra("intention");
            if (!TextUtils.isEmpty(bundle)) {
                intent.putExtra("intention", bundle);
                if ("open_activity".equals(bundle)) {
                    String activity = launchIntent.getStringExtra("activity");
                    String param = launchIntent.getStringExtra("param");
                    intent.putExtra("activity", activity);
                    intent.putExtra("param", param);
                } else if ("open_shop".equals(bundle)) {
                    String product = launchIntent.getStringExtra("product");
                    intent.putExtra("product", product);
                } else if ("open_scene".equals(bundle)) {
                    String scene = launchIntent.getStringExtra("scene");
                    intent.putExtra("scene", scene);
                } else if ("open_tinyapp".equals(bundle)) {
                    String tinyapp = launchIntent.getStringExtra("tinyapp");
                    String param = launchIntent.getStringExtra("param");
                    intent.putExtra("tinyapp", tinyapp);
                    intent.putExtra("param", param);
                }
            }
        }
        startActivity(intent);
        // 去除activity跳转时动画
        overridePendingTransition(0, 0);
    }

    /**
     * The dialog cannot be cancelled or closed by touching outside it, so its one button, which
     * reopens the agreement dialog, is the only way forward.
     */
    private void showDisagreeDialog() {
        new GlDialog.Builder(this)
                .setTitle(R.string.public_about_dialog_title)
                .setMessage(R.string.public_dialog_content_clause).setHeight(200)
                .setPositiveButton(R.string.public_menu_confirm, (dialog, which) -> onAgreeConfirmClick(dialog, which))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .buildOneButtonDialog()
                .show();
    }

    private void onAgreeConfirmClick(DialogInterface dialog, int which) {
        showAgreementDialog(false);
    }

    /**
     * The saved URL is what loadSplashImage reads on a later onCreate.
     */
    @Override
    public void onRequestStartAdSuccess(String url) {
        // 保存广告图片
        MmkvStore.putString("SPLASH_IMAGE_PATH", url);
    }

    /**
     * On failure the previously saved image path is kept.
     */
    @Override
    public void onRequestStartAdFailure(int errorCode, String errorMsg) {

    }

    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.d(TAG, "runnable,run().hadAdsShow=" + hadAdsShow);
            if (hadAdsShow) {
                adImage.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                countdown--;
                LogUtils.d(TAG, "runnable,run().mCount=" + countdown);
                if (countdown > 0) {
                    skipButton.setText(countdown + "  跳过");
                    handler.postDelayed(this, 1000);
                } else if (countdown == 0) {
                    skipButton.setText(countdown + "  跳过");
                    showIntroducePage();
                } else {
                    skipButton.setText(countdown + "  跳过");
                    showIntroducePage();
                }
            } else {
                showIntroducePage();
            }
        }
    };

    /**
     * Uses hadShowIntroduce as read in onCreate, so during the first run the guide stays on screen
     * even after the flag is saved; on later runs it goes to the agreement step.
     */
    private void showIntroducePage() {
        LogUtils.d(TAG, "showIntroducePage,hadShowIntroduce=" + hadShowIntroduce);
        if (hadShowIntroduce) {
            introduceDone = true;
            showAgreementDialog(agreed);
        } else {
            timeLayout.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.VISIBLE);
            // 保存显示过引导页标识
            MmkvStore.putBoolean("IS_SHOW_INTRODUCE", true);
        }
    }

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip: // 点击跳过按钮，跳转到引导页
            case R.id.tv_red_skip:
                LogUtils.d(TAG, "onClick,btn_skip");
                AnalyticsCollector.getInstance().trackEvent("boot_ads_scrip");
                // Stops a pending countdownRunnable so it cannot call showIntroducePage a second
                // time.
                handler.removeCallbacks(countdownRunnable);
                showIntroducePage();
                break;
            case R.id.splash_ad:
                if (NetworkUtils.isNetworkAvailable()) {
                    // "SPLASH_IMAGE_LINK" is only read here; if it is empty or the network is
                    // down, tapping the ad does nothing.
                    String adLink = MmkvStore.getString("SPLASH_IMAGE_LINK", "");
                    if (!TextUtils.isEmpty(adLink)) {
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("loadurl", adLink);
                        intent.putExtra("loadtitle", "");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.splash_introduce_btn_goto_main: // 引导页进入按钮，3秒内重复点击无效
                // introduceDone is set even for ignored clicks. Example: a first click at t=10000
                // passes because lastClickTime starts at 0, a click at 11500 (1500 ms later) is
                // ignored, and one at 13500 passes.
                introduceDone = true;
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastClickTime) < 3 * 1000) {
                    return;
                }
                lastClickTime = currentTime;
                showAgreementDialog(agreed);
                break;
            default:
                break;
        }
    }

    /**
     * Position 3 is the last guide page; there the indicator is replaced by the enter button, and
     * scrolling back restores it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            introduceIndicator.setCurIndicatorIndex(position);
            if (position == 3) {
                introduceIndicator.setVisibility(View.GONE);
                gotoMainButton.setVisibility(View.VISIBLE);
            } else {
                introduceIndicator.setVisibility(View.VISIBLE);
                gotoMainButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Serves a fixed list of fragments that were built up front by setupIntroduce.
     */
    static class IntroducePagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        IntroducePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance each time; FragmentPagerAdapter calls this only when the
            // page's fragment is not already held by the FragmentManager.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed after
            // notifyDataSetChanged and rebuild them.
            return POSITION_NONE;
        }
    }
}
