/*
 * Records the bytes of each wallpaper set through setStream in a static field that tests read
 * afterwards; the field keeps its value until the next set.
 */
package com.mivorio.dev230101.app319878;

import android.app.WallpaperManager;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Keeps the bytes of the last wallpaper set. It takes the place of Robolectric's own shadow, which
 * names a class that SDK 35 lacks and so cannot load there.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    static byte[] wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) throws Exception {
        wallpaper = data.readAllBytes();
        // Returns 1 as a nonzero wallpaper id, whatever which is.
        return 1;
    }
}
