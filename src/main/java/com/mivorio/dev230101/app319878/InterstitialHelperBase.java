package com.mivorio.dev230101.app319878;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds one caller action around an interstitial ad; getState decides whether it runs first, when
 * the ad shows, when it closes, or also when it fails.
 */
public abstract class InterstitialHelperBase {
    boolean interstitialEnabled = true;

    private Runnable pendingAction;

    // One of the AdState constants; decides when the pending action runs
    protected abstract int getState();
    protected abstract boolean isReady();

    protected abstract boolean isAdShowing();
    protected abstract boolean tryShowAd();

    protected abstract boolean showInterstitial(Activity activity);
    protected abstract void loadAd();

    static AudioItem lastAudioItem;
    static boolean audioSavePending;

    static Context appContext;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;

    static AudioServiceReceiver audioReceiver;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "".equals(intent.getAction())) {
                String state = intent.getStringExtra("");
                AudioService.AudioState audioState = AudioService.AudioState.valueOf(state);
                switch(audioState) {
                    case Paused:
                        if (audioSavePending) {
                            lastAudioItem = intent.getParcelableExtra("");
                            audioSavePending = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Cleared before running so the action runs at most once, however many callbacks arrive, and
     * an action that the action itself passes to showAdThen stays pending.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            Runnable action = pendingAction;
            pendingAction = null;
            action.run();
        }
    }

    protected final void onAdFailed() {
        if (getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdBannerLoader.refreshAds();
    }

    protected final void onAdClosed() {
        if (getState() == AdState.RUN_ON_CLOSE || getState() == AdState.RUN_ON_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdBannerLoader.refreshAds();
    }

    /**
     *
     * @param action A runnable to run once, at the point given by getState(), or immediately if the ad cannot be shown
     * @return the result of tryShowAd()
     */
    public final boolean showAdThen(Runnable action) {
        // A new call replaces any action still pending from an earlier one.
        pendingAction = action;

        if (getState() == AdState.RUN_FIRST) {
            runPendingAction();
            AdBannerLoader.refreshAds();
        }

        // Can we show the ad now?
        boolean adIsShowing = tryShowAd();
        // If no ad could be shown the action runs now. Under RUN_FIRST it already ran and was
        // cleared above, so this call does nothing more for it.
        if (!adIsShowing || getState() == AdState.RUN_ON_SHOW) {
            runPendingAction();
            AdBannerLoader.refreshAds();
        }
        return adIsShowing;
    }

    public String getPlacementId() {
        return "developer_forgot_about_this_one";
    }
}
