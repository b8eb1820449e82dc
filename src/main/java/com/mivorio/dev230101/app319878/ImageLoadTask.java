/*
 * Acts as a Glide target: start records the store and asks Glide for the asset as a bitmap, and
 * Glide calls onResourceReady with the result. The bitmap is wrapped, cached under its asset path
 * and shown only if the view's tag still equals that path; the tag is then cleared to mark the
 * view filled. start must run before the callback, since the store is set there.
 */
package com.mivorio.dev230101.app319878;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Decodes one asset image through Glide, off the main thread, into the store; the view shows it
 * if its tag still names that asset.
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {
    private final ImageView view;
    private final String assetPath;
    private CaptionStateStore store;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    void start(CaptionStateStore store) {
        this.store = store;
        Glide.with(view.getContext().getApplicationContext())
                .load("file:///android_asset/" + assetPath)
                .asBitmap()
                .into(this);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        // Cached even when no view takes it, so the next getDrawable for this path hits.
        store.put(assetPath, drawable);
        // A recycled view now tagged with another path keeps that tag and gets nothing.
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
