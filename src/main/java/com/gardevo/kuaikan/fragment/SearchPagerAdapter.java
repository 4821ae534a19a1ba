/*
 * Supplies SearchFragment's two pages, hot words at index 0 and search history at index 1. Each
 * page is given SearchFragment as its target fragment.
 */
package com.gardevo.kuaikan.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardevo.kuaikan.fragment.sub.HotwordFragment;
import com.gardevo.kuaikan.fragment.sub.SearchHistoryFragment;

final class SearchPagerAdapter extends FragmentPagerAdapter {
    final SearchFragment fragment;

    SearchPagerAdapter(SearchFragment searchFragment, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        this.fragment = searchFragment;
    }

    @Override
    public final int getCount() {
        // Must match the length of tabIds in SearchFragment, because page indices are used to
        // index tabButtons.
        return 2;
    }

    @Override
    public final Fragment getItem(int index) {
        Fragment baseFragment = null;
        switch (index) {
            case 1:
                baseFragment = SearchHistoryFragment.newInstance();
                break;
            case 0:
            // Any other index falls back to the hot-word page.
            default:
                baseFragment = HotwordFragment.newInstance();
                break;
        }
        // Both pages search through this fragment.
        baseFragment.setTargetFragment(fragment, 0);
        return baseFragment;
    }
}
