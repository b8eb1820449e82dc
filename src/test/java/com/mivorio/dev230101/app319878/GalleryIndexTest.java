package com.mivorio.dev230101.app319878;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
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
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryIndexTest {
    static final String PHOTO_2 = "Gallery32083/gallery_0/photo_2.jpg";

    private Gallery32083 activity;
    private RecyclerView grid;

    @Before
    public void openIndex() throws Exception {
        Robolectric.setupContentProvider(LegacyMediaStoreProvider.class, "media");
        activity = Robolectric.buildActivity(Gallery32083.class).setup().get();
        grid = activity.findViewById(R.id.recycler);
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
            assertEquals(240, thumbnail.getLayoutParams().width);
            assertNotNull(thumbnail.getDrawable());
            assertNull(thumbnail.getTag());
        }
        // 4 dp apart at 2 px a dp.
        assertEquals(8, grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
        LinearLayout banner = activity.findViewById(R.id.contentAdLayout);
        assertEquals("Advertisement", ((TextView) banner.getChildAt(0)).getText().toString());
    }
}
