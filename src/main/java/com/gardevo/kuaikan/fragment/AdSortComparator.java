/*
 * Orders AppInfo entries by ascending sort value, so entries with lower values come first.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.model.AppInfo;

import java.util.Comparator;

final class AdSortComparator implements Comparator<AppInfo> {
    final GameFragment fragment;

    AdSortComparator(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final int compare(AppInfo first, AppInfo second) {
        // It compares the values rather than subtracting them. For example, a sort of -1 against 5
        // gives -1.
        return (first.sort > second.sort) ? 1 : first.sort == second.sort ? 0
                : -1;
    }
}
