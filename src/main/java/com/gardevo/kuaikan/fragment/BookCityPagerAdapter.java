/*
 * Supplies the four pages of BookCityFragment's pager. Positions 0 and 1 are BookListFragment
 * instances created with arguments 0 and 1, position 2 is a ClassifyFragment and position 3 is a
 * RankingFragment.
 */
package com.gardevo.kuaikan.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardevo.kuaikan.fragment.sub.BaseBookListFragment;
import com.gardevo.kuaikan.fragment.sub.BookListFragment;
import com.gardevo.kuaikan.fragment.sub.ClassifyFragment;
import com.gardevo.kuaikan.fragment.sub.RankingFragment;

final class BookCityPagerAdapter extends FragmentPagerAdapter {
	final BookCityFragment owner;
	
	BookCityPagerAdapter(BookCityFragment owner, FragmentManager fm) {
		super(fm);
		this.owner = owner;
	}
	
	@Override
	public final int getCount() {
		// Must equal the length of the owner's tab arrays, because onPageSelected indexes them by
		// page position.
		return 4;
	}
	
	@Override
	public final Fragment getItem(int position) {
		BaseBookListFragment fragment = null;
		switch (position) {
		case 0:
			fragment = BookListFragment.newInstance(0);
			break;
		case 1:
			fragment = BookListFragment.newInstance(1);
			break;
		case 2:
			fragment = ClassifyFragment.newInstance();
			break;
		case 3:
			fragment = RankingFragment.newInstance();
			break;
		default:
			// Positions outside 0 to 3 give a null page.
			break;
		}
		return fragment;
	}
	
}
