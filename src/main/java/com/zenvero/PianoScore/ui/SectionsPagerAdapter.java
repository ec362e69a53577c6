/*
 * Supplies a two-page pager: getItem creates a FragNote for position 0 and a FragSong for position
 * 1. instantiateItem stores whichever fragment the pager actually uses, whether newly made or
 * restored by the FragmentManager, in the public fragments map. Other code can then reach the live
 * page by its position.
 */
package com.zenvero.PianoScore.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenvero.PianoScore.FragNote;
import com.zenvero.PianoScore.FragSong;

import java.util.HashMap;
import java.util.Map;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    public Map<Integer, Fragment> fragments = new HashMap<>();

    public SectionsPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new FragNote();
            case 1:
                return new FragSong();
        }
        // Any position other than 0 or 1 throws, in line with getCount returning 2.
        throw new RuntimeException("Fragments don't match internal index!");
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep a reference to each instantiated fragment by position
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Only positions 0 and 1 are stored, and a later instantiation replaces the entry for its
        // position.
        switch (position) {
            case 0:
                fragments.put(0, fragment);
                break;
            case 1:
                fragments.put(1, fragment);
                break;
        }
        return fragment;
    }
}
