/*
 * Serves files bundled in the app's assets through content URIs, using the URI path without its
 * leading slash as the asset name. openAssetFile and openTypedAssetFile open the asset through the
 * AssetManager fetched in onCreate, and query reports the name, size, type and data value in a
 * one-row cursor. Every file is reported as image/jpeg, plain openFile returns null, and the
 * insert, update and delete methods change nothing.
 */
package com.mivorio.dev230101.app319878;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate and shared by both open methods and query.
     */
    private AssetManager assetManager;

    private static String createOpenErrorMessage(Uri uri) {
        return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String p = uri.getPath();
        if (p == null || p.isEmpty())
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        // Drops the leading slash, so the path /photos/a.jpg becomes the asset name photos/a.jpg.
        p = p.substring(1);

        try {
            // openFd only works for assets stored uncompressed in the package, and any
            // IOException, including a missing asset, is rethrown as FileNotFoundException.
            return assetManager.openFd(p);
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        String p = uri.getPath();
        if (p == null || p.isEmpty())
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        p = p.substring(1);

        try {
            return assetManager.openFd(p);
        } catch (IOException e) {
            throw new FileNotFoundException(createOpenErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String p = uri.getPath();
        // Stays 0 when the path is empty, the asset cannot be opened or it has no length, and then
        // no SIZE column is reported.
        long fileSize = 0;
        if (p != null && !p.isEmpty()) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(p.substring(1));
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        // Only the length was needed, so the descriptor is closed at once and a
                        // failed close is ignored.
                        fd.close();
                    } catch (IOException e) {
                        // ignore this
                    }
                }
            } catch (IOException e) {
                fileSize = 0;
            }
        }

        // An asset /a.jpg of 2048 bytes gives four columns (name, size, mime_type, _data), while a
        // size of 0 leaves three.
        int projectionLength = (fileSize == 0 ? 3 : 4);
        String[] columns = new String[projectionLength];
        columns[0] = OpenableColumns.DISPLAY_NAME;
        if (fileSize != 0) {
            columns[1] = OpenableColumns.SIZE;
            columns[2] = "mime_type";
            columns[3] = "_data";
        } else {
            columns[1] = "mime_type";
            columns[2] = "_data";
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        MatrixCursor.RowBuilder builder = cursor.newRow();
        // Values go in the same order as the columns, which is why the size is added only when its
        // column exists.
        builder.add(uri.getLastPathSegment());
        if (fileSize != 0)
            builder.add(fileSize);
        builder.add("image/jpeg");
        // _data holds the last path segment, not a filesystem path.
        builder.add(uri.getLastPathSegment());

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
