/*
 * Three static calls on the app's resources and package manager: a setting read, a check that some
 * activity handles ACTION_SET_WALLPAPER, and the launch.
 */
package com.mivorio.dev230101.app319878;

import android.app.Activity;
import android.content.Intent;

/**
 * The system's wallpaper picker, for when no app takes the "set as" intent.
 */
public final class WallpaperFallbackHelper {
    public static boolean prefersChooser() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.prefer_set_as_intent);
    }

    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Starts without checking; call hasFallback first, as startActivity throws
     * ActivityNotFoundException when nothing handles the action.
     */
    public static void launchFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
