package com.gardevo.kuaikan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gardevo.kuaikan.fragment.BookShelfFragment;
import com.gardevo.kuaikan.fragment.GameFragment;

/**
 * Two pages: the bookshelf fragment at position 0 and a game fragment at any other position.
 */
final class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, FragmentManager fm) {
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
            // The bookshelf fragment is created once and cached on the activity. The game page gets
            // a new instance on every call.
            if (activity.bookShelfFragment == null) {
                activity.bookShelfFragment = new BookShelfFragment();
            }
            return activity.bookShelfFragment;
        } else {
            return new GameFragment();
        }
    }
}
