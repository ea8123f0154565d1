/*
 * Supplies a fixed list of fragments to a ViewPager through FragmentPagerAdapter, which keeps
 * created pages in the FragmentManager.
 */
package com.beltefen.adupsbrowser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MyVpFragmentAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments;

    public MyVpFragmentAdapter(FragmentManager fragmentManager,List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Called only when no fragment exists yet for position i; it returns the list's instance
        // rather than a new one.
        return fragments.get(i);
    }
}
