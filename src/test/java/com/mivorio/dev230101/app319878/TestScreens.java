/*
 * Static helpers shared by the screen tests. idle and idleUntil drive the main looper by hand, and
 * contextMenu and contextItem build a view's context menu without a press. grantStorage acts out
 * the user's grant, and the rest locate exported or media files and read assets or content into
 * byte arrays for comparison.
 */
package com.mivorio.dev230101.app319878;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests share: running the main looper, menus, the permission grant and files.
 */
final class TestScreens {
    static void idle() {
        // Runs the tasks already due on the main looper, here on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with Glide's decoding threads, until the condition holds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Allows at most 200 rounds of 25 ms, about five seconds of sleep. The sleep lets
        // background threads post their results to the looper for the next idle.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        // The condition is checked once more, so a condition met in the last round still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /**
     * Whether every ImageView with an id below the view has a drawable.
     */
    static boolean allImagesLoaded(View view) {
        // ImageViews without an id are not waited for, and other leaves count as loaded, so a tree
        // with no id'd images gives true at once.
        if (view instanceof ImageView && view.getId() != View.NO_ID) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!allImagesLoaded(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The context menu that a long press on the view opens.
     */
    static ContextMenuBuilder contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // Fills the menu through the view's onCreateContextMenu and its registered listener, the
        // same path a long press takes.
        view.createContextMenu(menu);
        return menu;
    }

    /**
     * The item of this group in the view's context menu.
     */
    static MenuItem contextItem(View view, int groupId) {
        ContextMenuBuilder menu = contextMenu(view);
        // The first item in the group wins; if there is none, the AssertionError below fails the
        // test and names the group.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == groupId) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no context menu item in group " + groupId);
    }

    /**
     * The user grants the storage permission that the screen asked for.
     */
    static void grantStorage(Activity activity) {
        // The system's permission screen, started by the request, closes.
        shadowOf(activity).getNextStartedActivity();
        // The permission is granted in the shadow app first, so checks the screen makes while
        // handling the result also pass. The result then goes straight to the activity with
        // request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    static File exported(String name) {
        // Only builds the path; the file need not exist.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Waterfall Wallpapers/" + name);
    }

    static String mediaPath(Uri mediaUri) {
        // A null cursor or a result with no rows throws here and fails the test; the first row's
        // _data column holds the row's file path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(mediaUri, null, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndex("_data"));
        }
    }

    static byte[] asset(String path) throws IOException {
        return readAll(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    static byte[] read(Uri uri) throws IOException {
        return readAll(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the given stream even if a read fails, so callers pass a freshly opened stream
        // and never close it themselves.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
