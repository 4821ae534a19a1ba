/*
 * Applies GameFragment list updates on the handler's thread. MSG_SHOW_PROMO hands the items list
 * to the adapter and redraws it, and MSG_SHOW_LIST hides the empty tips view.
 */
package com.gardevo.kuaikan.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class GameFragmentHandler extends Handler {
    final GameFragment fragment;

    GameFragmentHandler(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case GameFragment.MSG_SHOW_PROMO:
                if (fragment.adapter != null) {
                    fragment.adapter.setItems(fragment.items);
                    fragment.adapter.notifyDataSetChanged();
                }
                break;

            case GameFragment.MSG_SHOW_LIST:
                // The empty view is hidden only while it is visible, so later messages leave it
                // alone.
                if (fragment.emptyView != null && fragment.emptyView.getVisibility() == View.VISIBLE) {
                    fragment.emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
