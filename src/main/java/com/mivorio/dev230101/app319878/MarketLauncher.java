/*
 * Reads a boolean resource through the application singleton, so it works only once
 * MivorioApplication.onCreate has run.
 */
package com.mivorio.dev230101.app319878;

public final class MarketLauncher {
    /**
     * The market setting: whether this market forbids setting wallpapers.
     */
    public static boolean isWallpaperDisabled() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.market_wallpaper_disabled);
    }
}
