/*
 * Keeps the book detail tab buttons in step with the pager: when a page is selected, the button at
 * the same index is checked.
 */
package com.gardevo.kuaikan;

import android.support.v4.view.ViewPager;

/**
 * 控制顶部按钮checked状态，和page的显示同步
 */
final class BookDetailPageListener implements ViewPager.OnPageChangeListener {
	
	final BookDetailActivity activity;
	
	BookDetailPageListener(BookDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
		//do nothing.
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		//do nothing.
	}

	@Override
	public final void onPageSelected(int position) {
		// The position indexes tabButtons directly, so the array needs one button per page.
		activity.tabButtons[position].setChecked(true);
	}

}
