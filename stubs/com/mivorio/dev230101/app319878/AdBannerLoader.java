/*
 * Stand-in for the banner-ad loader of an ad network that can't be had here: it puts a plain
 * placeholder banner with a word on it into the given layout, and loads no ads.
 */
package com.mivorio.dev230101.app319878;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class AdBannerLoader {
    private static WeakReference<MivorioActivity> lastActivity = new WeakReference<>(null);

    public static void load(MivorioActivity activity, LinearLayout layout) {
        loadBanner(activity, layout, AdPlacements.Type.CONTENT);
    }

    public static void loadBanner(MivorioActivity activity, LinearLayout layout, AdPlacements.Type type) {
        lastActivity = new WeakReference<>(activity);
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_banner_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
        banner.setBackgroundColor(activity.getResources().getColor(R.color.banner_background));
        banner.setTextColor(activity.getResources().getColor(R.color.banner_text));
        layout.removeAllViews();
        layout.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The screen that last loaded a banner loads it again, while it lives.
     */
    public static void refreshAds() {
        MivorioActivity activity = lastActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.onDelayedAdLoad();
        }
    }
}
