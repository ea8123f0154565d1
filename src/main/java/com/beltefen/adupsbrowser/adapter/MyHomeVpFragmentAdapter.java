/*
 * Supplies a caller-owned list of fragments to a ViewPager through FragmentStatePagerAdapter,
 * which saves the state of pages that move out of range and destroys them.
 */
package com.beltefen.adupsbrowser.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MyHomeVpFragmentAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    public MyHomeVpFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragmentManager = fm;
        this.fragments = fragments;
    }

    // Always recreate the pages when the data set changes.
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as gone, so the pager drops them and calls
        // getItem again.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
