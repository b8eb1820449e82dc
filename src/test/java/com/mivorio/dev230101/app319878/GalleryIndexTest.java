/*
 * Robolectric tests of the launcher grid on a 360x640 dp xhdpi screen, 720x1280 px at density 2.
 * Each test opens Gallery32083 with LegacyMediaStoreProvider registered under the media authority
 * and waits until every thumbnail is loaded. The tests then drive taps, context-menu picks and
 * permission results through Robolectric shadows. WallpaperManagerShadow keeps the bytes of any
 * wallpaper set directly.
 */
package com.mivorio.dev230101.app319878;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerShadow.class)
public class GalleryIndexTest {
    /**
     * Asset path of the photo in the second grid cell; FileAssetProviderTest uses it too.
     */
    static final String PHOTO_2 = "Gallery32083/gallery_0/photo_2.jpg";

    private Gallery32083 activity;
    private RecyclerView grid;

    @Before
    public void openIndex() throws Exception {
        // Media store inserts made when exporting a wallpaper go to this provider, which the tests
        // query through TestScreens.mediaPath.
        Robolectric.setupContentProvider(LegacyMediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(Gallery32083.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
        // Thumbnails arrive through asynchronous loads, so checks start only once all are in.
        TestScreens.idleUntil(() -> TestScreens.allImagesLoaded(grid));
    }

    @Test
    public void launcherOpensGridOfThumbnailsUnderTitleWithBanner() {
        assertEquals("Waterfall Wallpapers", activity.getSupportActionBar().getTitle().toString());
        // 720x1280 px: tiles a third of the shorter side, three to a row.
        assertEquals(3, ((android.support.v7.widget.GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // 720 px across three spans gives 240 px per tile; a set drawable with a null tag
            // means the load finished and filled the view.
            assertEquals(240, thumbnail.getLayoutParams().width);
            assertNotNull(thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
        }
        // 4 dp apart at 2 px a dp.
        assertEquals(8, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        LinearLayout banner = activity.findViewById(R.id.contentAdLayout);
        assertEquals("Advertisement", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void thumbnailsAreDecodedAsArgb8888() {
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // The cast holds only for thumbnails set as BitmapDrawable; ARGB_8888 stores 4 bytes
            // per pixel.
            assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getConfig());
        }
    }

    @Test
    public void cachedThumbnailsShowAtOnceAndALoadFillsOnlyTheViewStillWaiting() throws Exception {
        // A second activity shares the process-wide CaptionStateStore, so its tiles come from the
        // cache at once, with no tag left waiting.
        RecyclerView again = Robolectric.buildActivity(Gallery32083.class).setup().get().findViewById(R.id.recycler);
        ImageView cached = again.getChildAt(1).findViewById(R.id.thumbnail);
        assertNotNull(cached.getDrawable());
        assertNull(cached.getTag());

        // Two views ask for the same path; only the one whose tag still equals it should be
        // filled.
        ImageView waiting = new ImageView(activity);
        waiting.setTag(PHOTO_2);
        ImageView movedOn = new ImageView(activity);
        movedOn.setTag("Gallery32083/gallery_0/photo_3.jpg");
        CaptionStateStore store = CaptionStateStore.getInstance(activity);
        // Each task puts its result in the store; the tag check decides only what is shown.
        new ImageLoadTask(movedOn, PHOTO_2).start(store);
        new ImageLoadTask(waiting, PHOTO_2).start(store);
        TestScreens.idleUntil(() -> waiting.getDrawable() != null);
        assertNull(waiting.getTag());
        // movedOn keeps both its empty image and its other path as its tag.
        assertNull(movedOn.getDrawable());
        assertEquals("Gallery32083/gallery_0/photo_3.jpg", movedOn.getTag());
    }

    @Test
    public void gridDropsItsAdapterWhenDetached() {
        ((android.view.ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }

    @Test
    public void tapOpensThePagerOnThatPhoto() {
        // Child 2 is the third tile; its position travels as the index_position extra, with -1
        // marking a missing extra.
        grid.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery32083_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        ContextMenuBuilder menu = TestScreens.contextMenu(grid.getChildAt(1));
        // The group ids are what the tests below pass to TestScreens.contextItem: 1 picks
        // wallpaper, 3 picks share.
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(1, menu.getItem(1).getItemId());
    }

    @Test
    public void wallpaperAsksPermissionThenExportsAndOffersSetAs() throws Exception {
        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(1), 1));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first wallpaper pick asks for storage write permission with request code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        TestScreens.grantStorage(activity);
        // After the grant, the started intent is a chooser whose EXTRA_INTENT is
        // ACTION_ATTACH_DATA, the system's "set as" action.
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        File exported = TestScreens.exported("wallpaper.jpg");
        // The exported file holds the asset's bytes unchanged, and the intent's data URI resolves
        // through the media store to that file.
        assertArrayEquals(TestScreens.asset(PHOTO_2), TestScreens.read(Uri.fromFile(exported)));
        assertEquals(exported.getAbsolutePath(), TestScreens.mediaPath(setAs.getData()));

        // Already granted: straight on, under the next free name.
        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(0), 1));
        // wallpaper.jpg already exists, so the second export is named wallpaper1.jpg.
        assertTrue(TestScreens.exported("wallpaper1.jpg").exists());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rationaleDialogRequestsPermissionOnlyOnPositive() {
        // With the rationale flag set, the pick shows a dialog before any permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(0), 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestScreens.idle();
        // Negative dismisses the dialog without a request.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(0), 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestScreens.idle();
        // Positive then makes the usual request, code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withoutSetAsAppFallsBackToPickerElseSetsDirectlyAndToastsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw when no activity matches, so with no
        // "set as" app installed the fallback paths run.
        shadowOf(app).checkActivities(true);
        // Granting up front skips the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(2), 1));
        // With neither a "set as" app nor a picker, the photo is set directly through
        // WallpaperManager, whose shadow keeps the bytes.
        assertArrayEquals(TestScreens.asset("Gallery32083/gallery_0/photo_3.jpg"), WallpaperManagerShadow.wallpaper);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        TestScreens.idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        // A second change broadcast must not toast again: exactly one toast in total.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        TestScreens.idle();
        assertEquals(1, ShadowToast.shownToastCount());

        ComponentName picker = new ComponentName("system", "WallpaperPicker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        // Implicit startActivity resolves only activities whose filter has CATEGORY_DEFAULT, so
        // the picker's filter needs it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(2), 1));
        // Once a picker resolves, the same pick launches ACTION_SET_WALLPAPER, the intent
        // WallpaperFallbackHelper.launchFallback starts, instead of setting directly.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOffersTheAssetThroughFileAssetProvider() throws Exception {
        activity.onContextItemSelected(TestScreens.contextItem(grid.getChildAt(1), 3));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share from the grid wraps ACTION_SEND in a chooser and streams the asset path right
        // after FileAssetProvider's authority.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mivorio.dev230101.app319878.provider.FileAssetProvider/" + PHOTO_2, stream.toString());
        assertArrayEquals(TestScreens.asset(PHOTO_2), TestScreens.read(stream));
    }
}
