/*
 * Supplies a two-page pager: position 0 is a KeyboardPageFragment and position 1 a FontFragment,
 * each created new when getItem is called.
 */
package com.jallato.landscape.memorablephotoframes.pv1.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.jallato.landscape.memorablephotoframes.pv1.fragment.KeyboardPageFragment;
import com.jallato.landscape.memorablephotoframes.pv1.fragment.FontFragment;

public class MainPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * Matches the two cases in getItem; the pager asks only for positions below this count, so the
     * null default is not reached.
     */
    private final int pageCount = 2;

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
        switch (i) {
            case 0:
                return new KeyboardPageFragment();
            case 1:
                return new FontFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }
}
