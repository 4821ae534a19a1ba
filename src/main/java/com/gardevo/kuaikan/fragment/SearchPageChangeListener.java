/*
 * Keeps the tab buttons in step with swipes: selecting a page checks the radio button with the
 * same index.
 */
package com.gardevo.kuaikan.fragment;

import android.support.v4.view.ViewPager;

final class SearchPageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchFragment fragment;

    SearchPageChangeListener(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int index) {
        // The index must fall within tabButtons, whose length equals the adapter's two pages.
        fragment.tabButtons[index].setChecked(true);
    }
}
