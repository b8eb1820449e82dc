/*
 * Opens an activity only through an interstitial helper: the start is wrapped in a Runnable handed
 * to showAdThen, and the helper decides when that Runnable runs.
 */
package com.mivorio.dev230101.app319878;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens through the app's interstitial helper, so an ad may show before the screen opens.
 */
public final class ActivityLauncher {
    private static InterstitialHelperBase interstitialHelper;

    public static void start(final Activity activity, final Intent intent) {
        // The helper is a static field shared by every call; if none was set, a
        // NoAdInterstitialHelper is made once and kept.
        if (interstitialHelper == null) {
            interstitialHelper = new NoAdInterstitialHelper();
        }
        interstitialHelper.showAdThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
