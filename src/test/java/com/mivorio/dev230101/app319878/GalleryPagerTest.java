/*
 * Robolectric tests of the photo pager opened on the third photo (index_position 2) on a 720x1280
 * px xhdpi screen. page(n) reaches the view of the fragment the pager adapter gives for position
 * n, and select feeds options-menu ids to onOptionsItemSelected. The tests cover layout, the
 * detail style and Up, caption toggling across pages and recreation, and sharing and wallpaper
 * export of the current photo.
 */
package com.mivorio.dev230101.app319878;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = WallpaperManagerShadow.class)
public class GalleryPagerTest {
    /**
     * Kept so the caption test can recreate the activity; activity must then be read again from
     * it.
     */
    private ActivityController<Gallery32083_Content> controller;
    private Gallery32083_Content activity;

    @Before
    public void openPagerOnThirdPhoto() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaStoreProvider.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery32083_Content.class)
                .putExtra("index_position", 2);
        controller = Robolectric.buildActivity(Gallery32083_Content.class, intent).setup();
        activity = controller.get();
        // Waits for the image of page 2, the page shown first.
        TestScreens.idleUntil(() -> TestScreens.allImagesLoaded(page(2)));
    }

    private View page(int position) {
        // The fragment's view is null until its onCreateView has run, so callers use positions the
        // pager has already built.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.pager, position)).getView();
    }

    private int captionVisibility(int position) {
        return page(position).findViewById(R.id.caption).getVisibility();
    }

    private void select(int itemId) {
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
    }

    @Test
    public void opensOnThatPhotoWithTitleCaptionMarginAndBanner() {
        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Orange triangle", ((TextView) page(2).findViewById(R.id.title)).getText().toString());
        assertEquals("Placeholder photo: an orange triangle on grey.",
                ((TextView) page(2).findViewById(R.id.caption)).getText().toString());
        // Captions start visible.
        assertEquals(View.VISIBLE, captionVisibility(2));
        // 32 px is 16 dp at density 2.
        assertEquals(32, activity.pager.getPageMargin());
        LinearLayout banner = activity.findViewById(R.id.contentAdLayout);
        assertEquals("Advertisement", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void detailScreenTakesThePinnedStyleAndUpLeadsToTheIndex() {
        int pinned = activity.getResources().getColor(R.color.toolbar_pinned);
        // The detail screen's toolbar uses the pinned colour rather than the default overlay's.
        assertEquals(pinned, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        select(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery32083.class.getName(), up.getComponent().getClassName());
        // Home is expected to start the index screen with CLEAR_TOP, so an existing index instance
        // is reused.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void captionsToggleOnLivePagesLaterPagesAndAfterRecreation() throws Exception {
        select(R.id.captions);
        // One toggle hides the caption on the current page and on its already built neighbour.
        assertEquals(View.GONE, captionVisibility(2));
        assertEquals(View.GONE, captionVisibility(1));

        activity.pager.setCurrentItem(0, false);
        TestScreens.idle();
        // A page reached afterwards also starts hidden.
        assertEquals(View.GONE, captionVisibility(0));

        controller.recreate();
        activity = controller.get();
        TestScreens.idle();
        // After recreation the hidden state is back; PhotoViewerFragment keeps it in its
        // arguments.
        assertEquals(View.GONE, captionVisibility(activity.pager.getCurrentItem()));

        select(R.id.captions);
        // A second toggle shows the caption again.
        assertEquals(View.VISIBLE, captionVisibility(activity.pager.getCurrentItem()));
    }

    @Test
    public void shareFromOptionsAndContextMenuOffersACopyThroughTheFileProviderOrNothingWhenTheCopyFails() throws Exception {
        byte[] photo = TestScreens.asset("Gallery32083/gallery_0/photo_3.jpg");
        select(R.id.share);
        // Options share and the context menu's group 3 both send a copy through a provider under a
        // different authority, unlike the grid's share of the asset itself.
        assertSharedCopy(shadowOf(activity).getNextStartedActivity(), photo);

        activity.onContextItemSelected(TestScreens.contextItem(page(2).findViewById(R.id.photo), 3));
        assertSharedCopy(shadowOf(activity).getNextStartedActivity(), photo);

        // A plain file where the files dir should be makes the copy fail.
        File filesDir = activity.getFilesDir();
        // The copies are deleted first because File.delete removes only an empty directory.
        for (File copy : filesDir.listFiles()) {
            assertTrue(copy.delete());
        }
        // With a plain file in the directory's place the copy cannot be written, and no chooser
        // starts.
        assertTrue(filesDir.delete() && filesDir.createNewFile());
        select(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertSharedCopy(Intent chooser, byte[] photo) throws Exception {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the URI must give the photo's bytes.
        assertEquals("com.mivorio.dev230101.app319878.provider", stream.getAuthority());
        assertArrayEquals(photo, TestScreens.read(stream));
    }

    @Test
    public void wallpaperFromOptionsAndContextMenuExportsTheCurrentPhoto() throws Exception {
        select(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        TestScreens.grantStorage(activity);
        Intent setAs = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(TestScreens.exported("wallpaper.jpg").getAbsolutePath(), TestScreens.mediaPath(setAs.getData()));
        // The current page is index 2, so the export holds photo_3.
        assertArrayEquals(TestScreens.asset("Gallery32083/gallery_0/photo_3.jpg"),
                TestScreens.read(Uri.fromFile(TestScreens.exported("wallpaper.jpg"))));

        // Permission is already granted, so the context-menu pick exports at once, as
        // wallpaper1.jpg because wallpaper.jpg exists.
        activity.onContextItemSelected(TestScreens.contextItem(page(2).findViewById(R.id.photo), 1));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(TestScreens.exported("wallpaper1.jpg").exists());
    }
}
