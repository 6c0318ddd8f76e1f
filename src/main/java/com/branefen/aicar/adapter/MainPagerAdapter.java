/*
 * Supplies a pager with fragments taken from a caller-held list, plus tab titles for the first two
 * positions. getItemPosition answers POSITION_NONE, so after a data-set change the pager treats
 * each page as removed and asks for it again.
 */
package com.branefen.aicar.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * 返回页卡的数量
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = "  我的游记  ";
                break;
            case 1:
                title = "  我的点赞  ";
                break;
            // Any position past 1 is labelled "未知".
            default:
                title = "未知";
                break;
        }
        return title;
    }
}
