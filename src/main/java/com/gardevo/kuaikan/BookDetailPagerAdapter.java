/*
 * Supplies the two pages of the book detail pager: page 0 is the activity's existing detail
 * fragment, and page 1 is a book list fragment built for the activity's resource name.
 */
package com.gardevo.kuaikan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardevo.kuaikan.fragment.sub.BookListFragment;

final class BookDetailPagerAdapter extends FragmentPagerAdapter {
	
	final BookDetailActivity activity;

	BookDetailPagerAdapter(BookDetailActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public final int getCount() {
		return 2;
	}

    @Override
     public final Fragment getItem(int position) {

        if (position == 0) {
        	return activity.detailFragment;
        }
        
        // Any position other than 0 builds a new BookListFragment with code 32; getCount limits
        // this to position 1.
        return BookListFragment.newInstance(32, activity.resourceName);
     }

}
