/*
 * Supplies the tab fragments for a view pager. Position 0 is AllSongsFragment, 1 is
 * MostViewedFragment and 2 is CategoriesFragment, each created new whenever the pager asks for it.
 */
package com.app.ringtone.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.app.ringtone.Fragment.AllSongsFragment;
import com.app.ringtone.Fragment.CategoriesFragment;
import com.app.ringtone.Fragment.MostViewedFragment;

public class TabsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    int count;

    public TabsPagerAdapter(FragmentManager fm, int count) {
        // Only the on-screen fragment is moved to the resumed state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new AllSongsFragment();
            case 1:
                return new MostViewedFragment();
            case 2:
                return new CategoriesFragment();
            default:
                // A count above three makes the pager ask for these positions.
                return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
