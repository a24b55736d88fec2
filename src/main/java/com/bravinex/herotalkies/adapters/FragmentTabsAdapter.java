/*
 * Backs a pager with two parallel lists of page fragments and their tab titles. addFragment fills
 * both lists in display order, and getItem, getCount and getPageTitle read them by the same index,
 * so the two lists must stay the same length.
 */
package com.bravinex.herotalkies.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabsAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override public Fragment getItem(int position){
        return fragments.get(position);
    }

    @Override public int getCount() {
        return fragments.size();
    }

    /**
     * Appends to both lists in one call, so index i in each list always refers to the same page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public Fragment getFragment(int pos){
        return fragments.get(pos);
    }

    @Override public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Empties both lists together so they stay aligned; the pager is not notified here.
     */
    public void clear(){
        fragments.clear();
        titles.clear();
    }
}
