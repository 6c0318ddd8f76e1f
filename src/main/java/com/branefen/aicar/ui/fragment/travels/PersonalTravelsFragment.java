/*
 * Shows one account's travels page: a header with title, name and avatar, plus two tabs that page
 * between published notes and thumbed notes. onCreateView finds the views first, then setupPager
 * resolves the account id from the arguments, fills the header and builds both child fragments
 * with that id. For the signed-in account, the name comes from AccountManager and the avatar path
 * from MMKV storage. For any other account, both come from the arguments and the title names that
 * user.
 */
package com.branefen.aicar.ui.fragment.travels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.MainPagerAdapter;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.branefen.commonres.player.GlVideoPlayerView;
import com.branefen.commonres.util.MmkvStore;
import com.branefen.libaccount.AccountManager;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

/**
 * 个人游记或者用户的游记
 * 默认显示发布的游记，点击切换到点赞的游记
 */
public class PersonalTravelsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Page name reported to analytics in onResume and onPause.
     */
    private static final String TAG = PersonalTravelsFragment.class.getSimpleName();

    public static PersonalTravelsFragment newInstance(Bundle bundle) {
        PersonalTravelsFragment fragment = new PersonalTravelsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_travels, container, false);
        // initViews must run before setupPager, which writes into the header views and the pager
        // that initViews looks up.
        initViews(rootView);
        setupPager();
        return rootView;
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo(Bundle bundle) {
        String title = getResources().getString(R.string.my_travels);
        String name;
        String userPhotoUrl;
        // Relies on setupPager assigning accountId first. An id matching the signed-in one uses
        // the local name and stored avatar path; any other id uses the "nick_name" and "user_img"
        // arguments and a title built from that name.
        if (accountId.equals(AccountManager.getInstance().getAccountId())) {
            name = AccountManager.getInstance().getAccountName();
            userPhotoUrl = MmkvStore.getString("pref_headicon_path", "");
        } else {
            name = bundle.getString("nick_name");
            userPhotoUrl = bundle.getString("user_img");
            title = name + "的游记";
        }
        userNameText.setText(name);
        // Glide shows the default user icon while loading and when the load fails, and crops the
        // image to a circle.
        Glide.with(getContext()).load(userPhotoUrl)
                .placeholder(R.drawable.icon_user_default)
                .error(R.drawable.icon_user_default)
                .circleCrop()
                .into(userPhoto);
        titleText.setText(title);
    }

    /**
     * 初始化发布和点赞的游记分页
     */
    private void setupPager() {
        Bundle bundle = getArguments();
        // Defaults to the signed-in account. Any arguments Bundle replaces the id with its
        // "account_id" and drives bindUserInfo; with no arguments, the header is left unbound.
        accountId = AccountManager.getInstance().getAccountId();
        if (bundle != null) {
            accountId = bundle.getString("account_id");
            bindUserInfo(bundle);
        }
        fragments = new ArrayList<>();
        // Both child pages receive this one Bundle, so the published and thumbed tabs always show
        // the same account.
        Bundle bundle1 = new Bundle();
        bundle1.putString("account_id", accountId);
        fragments.add(PublishTravelsFragment.newInstance(bundle1));
        fragments.add(FavoriteTravelsFragment.newInstance(bundle1));
        MainPagerAdapter adapter = new MainPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count, 2 here, keeps both pages alive off-screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the published list and tab 1 the thumbed list; each selection logs its
                // own analytics event.
                int pagerNumber = tab.getPosition();
                viewPager.setCurrentItem(pagerNumber);
                if (pagerNumber == 0) {
                    AnalyticsCollector.getInstance().trackEvent("mine_travel_tab_my_publish");
                } else if (1 == pagerNumber) {
                    AnalyticsCollector.getInstance().trackEvent("mine_travel_tab_my_praise");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // Opens on the published tab.
        viewPager.setCurrentItem(0);
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<Fragment> fragments;
    private ImageView backButton, userPhoto;
    private TextView titleText, userNameText;
    private String accountId;

    /**
     * 初始化View
     */
    private void initViews(View rootView) {
        // Resumes the shared GL video player when the view is built. onDestroyView pauses it, so
        // the two calls bracket this page's view lifetime.
        GlVideoPlayerView.onHostResume();
        backButton = rootView.findViewById(R.id.iv_common_back);
        backButton.setOnClickListener(this);
        titleText = rootView.findViewById(R.id.tv_common_title_name);
        titleText.setOnClickListener(this);
        userPhoto = rootView.findViewById(R.id.iv_user_photo);
        userNameText = rootView.findViewById(R.id.tv_user_name);
        tabLayout = rootView.findViewById(R.id.layout_my_travels_tabs);
        viewPager = rootView.findViewById(R.id.viewpager_my_travels);
    }

    @Override
    public void onClick(View v) {
        // The back arrow and the title both go back through the hosting ISupportActivity, and only
        // while the fragment is attached to an activity.
        switch (v.getId()) {
            case R.id.tv_common_title_name:
            case R.id.iv_common_back:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the onHostResume call in initViews.
        GlVideoPlayerView.onHostPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }
}
