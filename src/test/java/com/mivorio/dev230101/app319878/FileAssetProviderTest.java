/*
 * Robolectric checks of FileAssetProvider through the app's ContentResolver. A content URI under
 * BASE names an asset by its path, and query, getType and the open calls are tried on a present
 * and a missing asset.
 */
package com.mivorio.dev230101.app319878;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The authority plus a trailing slash; appending an asset path gives the URI for that asset.
     */
    private static final String BASE = "content://com.mivorio.dev230101.app319878.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void queryGivesNameSizeTypeAndDropsSizeWhenTheAssetCannotBeOpened() throws Exception {
        Uri photo = Uri.parse(BASE + GalleryIndexTest.PHOTO_2);
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            // For a readable asset the columns are name, size, MIME type and data path, in that
            // order, and the size equals the asset's byte count.
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type", "_data"},
                    cursor.getColumnNames());
            cursor.moveToFirst();
            assertEquals("photo_2.jpg", cursor.getString(0));
            assertEquals(TestScreens.asset(GalleryIndexTest.PHOTO_2).length, cursor.getLong(1));
        }
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "Gallery32083/gallery_0/none.jpg"), null, null, null, null)) {
            // With no openable asset the SIZE column is left out, so the MIME type moves from
            // index 2 to index 1; the type is still reported.
            assertArrayEquals(new String[]{OpenableColumns.DISPLAY_NAME, "mime_type", "_data"}, cursor.getColumnNames());
            cursor.moveToFirst();
            assertEquals("image/jpeg", cursor.getString(1));
        }
        assertEquals("image/jpeg", resolver.getType(photo));
    }

    @Test
    public void typedOpenReadsTheAssetAndAMissingOneIsNotFoundNamingTheUri() throws Exception {
        Uri photo = Uri.parse(BASE + GalleryIndexTest.PHOTO_2);
        try (AssetFileDescriptor fd = resolver.openTypedAssetFileDescriptor(photo, "image/*", null)) {
            assertEquals(TestScreens.asset(GalleryIndexTest.PHOTO_2).length, fd.getLength());
        }

        Uri missing = Uri.parse(BASE + "Gallery32083/gallery_0/none.jpg");
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The message is passed as assertTrue's description, so a failure shows the text
            // actually thrown.
            assertTrue(e.getMessage(), e.getMessage().contains("Unable to open file " + missing));
        }
    }
}
