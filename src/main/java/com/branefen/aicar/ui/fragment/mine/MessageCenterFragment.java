/*
 * Hosts a two-page message center in which a ViewPager shows MyMessageFragment and
 * SystemMsgNewFragment, and an XTabLayout takes its tabs from the same pager. onCreateView
 * inflates the layout, then initViews sets up the back controls, the title, the pages and the tab
 * strip, and finally moves to the page stored in the static initialTab. A tab selection logs an
 * analytics event through trackTab and then scrolls the pager to that page. onResume and onPause
 * report page start and end to MobclickAgent. Both back controls forward to the host
 * ISupportActivity's onBackPressed.
 */
package com.branefen.aicar.ui.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.branefen.aicar.R;
import com.branefen.aicar.adapter.FragmentTabAdapter;
import com.branefen.aicar.helper.AnalyticsCollector;
import com.branefen.aicar.util.StatusBarHelper;
import com.branefen.aicar.ui.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportActivity;

public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Both onResume and onPause report under this same key, so each page start is matched by a
     * page end.
     */
    private static final String pageName = MessageCenterFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it: newInstance resets it to 0, and newInstanceAtTab then
     * sets it to the requested tab.
     */
    private static int initialTab = 0;
    /**
     * Assigned in initViews and null until the view exists, which is why selectTab checks it
     * first.
     */
    private ViewPager viewPager;
    /**
     * titles and fragments are parallel lists: the title at index i labels the page at index i,
     * and both go to FragmentTabAdapter together.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Resets the shared tab so that a plain new instance opens at the first page, even if an
     * earlier newInstanceAtTab call left another value behind.
     */
    public static MessageCenterFragment newInstance() {
        initialTab = 0;
        Bundle args = new Bundle();
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create instance starting at specified tab index.
     */
    public static MessageCenterFragment newInstanceAtTab(int tabIndex) {
        // Set before the view is created, because initViews reads it then.
        MessageCenterFragment fragment = newInstance();
        // This line must follow newInstance, which resets initialTab to 0; newInstanceAtTab(1),
        // for example, leaves initialTab at 1. ViewPager.setCurrentItem clamps out-of-range
        // indexes to the pages it has.
        initialTab = tabIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_message_center, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Runs on every view creation, so the status bar mode is applied again whenever this page
        // rebuilds its view.
        StatusBarHelper.setStatusBarLightMode(getActivity(), false);
        view.findViewById(R.id.ll_return_view).setOnClickListener(this);
        view.findViewById(R.id.iv_common_back).setOnClickListener(this);

        TextView titleTextView = (TextView) view.findViewById(R.id.tv_common_title_name);
        titleTextView.setText(R.string.public_mine_message);

        viewPager = (ViewPager)view.findViewById(R.id.viewpager_message_center);
        // The adapter has to be set before setupWithViewPager below, because the tab layout builds
        // its tabs from the pager's adapter and page titles.
        setupFragments();

        XTabLayout mTabLayout = (XTabLayout) view.findViewById(R.id.layout_message_center_tabs);
        // The listener is attached before linking the pager, so selections made once the tabs
        // exist reach trackTab.
        mTabLayout.addOnTabSelectedListener(tabSelectedListener);
        mTabLayout.setupWithViewPager(viewPager);

        // Open at the requested initial tab
        viewPager.setCurrentItem(initialTab);
    }

    private void setupFragments() {
        // Clearing first stops a rebuilt view from appending a second pair of pages and titles to
        // lists the fragment still holds.
        titles.clear();
        fragments.clear();

        fragments.add(new MyMessageFragment());
        fragments.add(new SystemMsgNewFragment());

        titles.add("车消息");
        titles.add("系统消息");

        // The child fragment manager makes this fragment, not the activity, the owner of the page
        // fragments.
        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(),
                fragments, titles);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(pageChangeListener);
        // The limit equals the page count (2 here), so both pages stay alive off screen and keep
        // their state while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Maps a tab position to an analytics event name. A position that has no case logs nothing.
     */
    private void trackTab(int position) {
        switch (position) {
            case 0:
                AnalyticsCollector.getInstance().trackEvent("account_tab_tend");
                break;
            case 1:
                AnalyticsCollector.getInstance().trackEvent("account_tab_accident");
                break;
            case 2:
                AnalyticsCollector.getInstance().trackEvent("account_tab_traffic");
                break;
            case 3:
                AnalyticsCollector.getInstance().trackEvent("account_tab_travel");
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that MobclickAgent can measure the time spent on
        // this page.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host activity implements ISupportActivity. The null check skips the
        // call when the fragment is detached.
        final int id = v.getId();
        switch (id) {
            case R.id.ll_return_view:
            case R.id.iv_common_back:
                if (getActivity() != null) {
                    ((ISupportActivity) getActivity()).onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Select tab by index
     */
    public void selectTab(int index) {
        // Before onCreateView has run, the call does nothing; newInstanceAtTab is the way to
        // choose the starting page before that.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * On a tab selection, this logs the tab's event first and then smooth-scrolls the pager to the
     * matching page.
     */
    private XTabLayout.OnTabSelectedListener tabSelectedListener = new XTabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(XTabLayout.Tab tab) {
            // Switch to selected tab
            int position = tab.getPosition();
            trackTab(position);
            viewPager.setCurrentItem(position, true);
        }

        @Override
        public void onTabUnselected(XTabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(XTabLayout.Tab tab) {
            // No action needed - already at this tab
        }
    };
    /**
     * Registered on the pager in setupFragments, and all of its callbacks are empty.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
