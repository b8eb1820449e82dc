/*
 * Stand-in for the app's interstitial helper of an ad network that can't be had here: no ad is
 * ever ready or shown, so showAdThen runs its action at once.
 */
package com.mivorio.dev230101.app319878;

import android.app.Activity;

public class NoAdInterstitialHelper extends InterstitialHelperBase {
    @Override
    protected int getState() {
        return AdState.RUN_ON_CLOSE;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected boolean isAdShowing() {
        return false;
    }

    @Override
    protected boolean tryShowAd() {
        return false;
    }

    @Override
    protected boolean showInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected void loadAd() {
    }
}
