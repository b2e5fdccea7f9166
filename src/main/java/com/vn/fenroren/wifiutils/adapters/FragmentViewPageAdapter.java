package com.vn.fenroren.wifiutils.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.vn.fenroren.wifiutils.R;

/**
 * Pages of the main screen: the fragments in the order given, titled from the tab strings.
 */
public class FragmentViewPageAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;
    private String[] titles;

    public FragmentViewPageAdapter(Context context, FragmentManager fragmentManager, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = new String[]{
                context.getString(R.string.text_title_tab_pass_wifi),
                context.getString(R.string.text_title_tab_speed_test)};
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
