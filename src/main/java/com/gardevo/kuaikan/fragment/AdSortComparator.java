package com.gardevo.kuaikan.fragment;

import com.gardevo.kuaikan.model.AppInfo;

import java.util.Comparator;

final class AdSortComparator implements Comparator<Object> {
    final GameFragment fragment;

    AdSortComparator(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Ascending by sort. Collections.sort is stable, so equal values keep their list order.
        return (((AppInfo)first).sort > ((AppInfo)second).sort) ? 1 : ((AppInfo)first).sort == ((AppInfo)second).sort ? 0
                : -1;
    }
}
