/*
 * One process-wide store hands out cached drawables and, on a miss, starts the caller's
 * ImageLoadTask, which later writes the decoded image back through put. The cache is bounded by
 * bytes, not entries, and evicts the least recently used image once full. A caller that gets null
 * should tag its view with the path so the finished task knows where to show the image.
 */
package com.mivorio.dev230101.app319878;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The app's in-memory cache of decoded asset images, keyed by asset path.
 */
public final class CaptionStateStore {
    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    private static CaptionStateStore instance;

    /**
     * The budget is an eighth of the VM's maximum heap in bytes, because sizeOf counts bitmap
     * bytes: a 256 MiB heap gives 33,554,432 bytes, room for nine 720x1280 ARGB_8888 images at
     * 3,686,400 bytes each.
     */
    private final LruCache<String, BitmapDrawable> drawables =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    /**
     * The context is not used; synchronized keeps two threads from creating two stores.
     */
    public static synchronized CaptionStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionStateStore();
        }
        return instance;
    }

    /**
     * The cached drawable for this path, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = drawables.get(path);
        // Every miss starts a new load, so two misses for one path before the first load ends
        // start two loads.
        if (drawable == null) {
            task.start(this);
        }
        return drawable;
    }

    /**
     * Reached from ImageLoadTask when a decode finishes; a path already present is replaced.
     */
    void put(String path, BitmapDrawable drawable) {
        drawables.put(path, drawable);
    }
}
