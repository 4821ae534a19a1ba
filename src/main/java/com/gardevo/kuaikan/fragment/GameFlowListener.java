/*
 * Passes the ad information-flow callbacks into GameFragment. A successful setup starts a fresh
 * ad-fetching chain, and each delivered ad goes to onAdLoaded. Both error callbacks do nothing,
 * which ends the chain.
 */
package com.gardevo.kuaikan.fragment;

import com.adsmogo.informationflow.AdsMogoInformationFlowListener;
import com.adsmogo.informationflow.InformationFlow;

final class GameFlowListener implements AdsMogoInformationFlowListener {
    final GameFragment fragment;

    GameFlowListener(GameFragment gameFragment) {
        this.fragment = gameFragment;
    }

    @Override
    public final void onADError() {

    }

    @Override
    public final void onADSuccess(InformationFlow informationFlow) {
        fragment.onAdLoaded(informationFlow);
    }

    @Override
    public final void onError() {

    }

    @Override
    public final void onSuccess() {
        fragment.adRequestIndex = 0;
        // Ads from earlier loads are dropped and only the promo entry, if any, is kept before
        // fetching restarts from index 0.
        fragment.items.clear();
        if (fragment.selectedItem != null) {
            fragment.items.add(fragment.selectedItem);
        }
        fragment.informationFlow.getAd(fragment.adRequestIndex);
    }
}
