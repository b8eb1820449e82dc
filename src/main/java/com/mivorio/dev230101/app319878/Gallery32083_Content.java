/*
 * Shows a swipeable pager of photos that ship as APK assets and lets the user toggle captions,
 * share the current photo or set it as wallpaper. Three parallel string-array resources supply
 * each photo's file name, title and caption. The adapter builds one viewer fragment per position
 * and keeps weak references to them, so a caption toggle can reach pages that are still alive.
 * captionsVisible is the state shared by the menu, the pager listener and the adapter, and it is
 * saved under "CaptionState" across recreation. Setting a wallpaper checks storage permission
 * first, then either streams the asset to WallpaperManager or exports it to public Pictures,
 * registers it in MediaStore and offers it through an ACTION_ATTACH_DATA chooser.
 */
package com.mivorio.dev230101.app319878;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own page-change listener, so each page move re-applies the current caption
 * state to the pages coming into view.
 */
public class Gallery32083_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    // region Fields

    private static MivorioActivity.StyleChecker styleChecker = new MivorioActivity.StyleChecker();

    /* package */PhotoPagerAdapter pagerAdapter;

    /* package */ PhotoViewPager pager;

    int lastPosition = -1;

    /**
     * Set to 2 before each storage request, and onRequestPermissionsResult resumes the wallpaper
     * flow only under case 2, so the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the launching intent's "index_position" extra; a
     * missing extra or -1 leaves the pager on its first page.
     */
    private boolean restoreIndexFromIntent = true;

    /**
     * Fixed when the activity is built; when false, the wallpaper menu items are removed and
     * applyWallpaper and setAsWallpaper do nothing.
     */
    private boolean wallpaperEnabled = !MarketLauncher.isWallpaperDisabled();
    /**
     * Neither flag is reassigned in this class; captionsEnabled also seeds captionsVisible when
     * there is no saved state.
     */
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    // endregion

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32083_activity_title);
    }

    // region Code for requesting permissions if needed
    private void setWallpaperWithPermission() {
        // Kept in a field because the rationale dialog's listener runs later and must request with
        // the same code.
        permissionRequestCode = 2;

        // With the permission already granted, the current page is applied at once; otherwise the
        // wallpaper is applied later from onRequestPermissionsResult, or not at all if the user
        // refuses.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission has not been granted yet. Request it directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // One listener serves both dialog buttons, so only the positive button goes on to
                // request the permission; cancel ends the flow with no wallpaper and no message.
                showPermissionRationale(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery32083_Content.this,
                                            new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            // Write permissions already granted
            applyWallpaper(pager.getCurrentItem());
        }
    }
    // endregion

    private void refreshFragment(int index, boolean captions, boolean forAll) {
        // Out-of-range indices are ignored; onPageScrolled passes position + 1, which on the last
        // page equals getCount().
        if (index >= 0 && index< pagerAdapter.getCount()) {
            // instantiateItem returns the adapter's existing fragment for this index or builds one
            // through getItem, and the override below records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, index);
            if (fragment != null) {
                fragment.setCaptionsVisible(captions, forAll);
            }
        }
    }

// region Captions
    private boolean captionsVisible = captionsEnabled;
// endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery32083_activity_title);

        // A saved "CaptionState" takes priority over the default, so a toggle survives rotation; a
        // bundle without the key yields true.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        // Must be set before the adapter exists, because getItem passes imageCache to every new
        // fragment.
        imageCache = CaptionStateStore.getInstance(this);

        // Register for wallpaper update
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole life and unregistered in onDestroy; the receiver
        // ignores wallpaper changes this activity did not start.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // A margin of 16 dp; at density 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        if (restoreIndexFromIntent) {
            Bundle b = getIntent().getExtras();
            int selectedIndex = -1;
            if (b != null) {
                selectedIndex = b.getInt("index_position", -1);
            }
            // smoothScroll false jumps straight to the requested page without animating through
            // the pages before it.
            if (selectedIndex != -1) {
                pager.setCurrentItem(selectedIndex, false);
            }
        }

        // Load ads immediately
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacements.Type.CONTENT);
    }

    // region Pager adapter
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; the references are weak so destroyed fragments can be collected.
         * The caption toggle in onOptionsItemSelected walks this map to reach pages that are still
         * alive. Entries are cleared but never removed, so a key can map to a reference whose
         * get() returns null.
         */
        Map<Integer,WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
		}

		@Override
        public Fragment getItem(int position) {
            Resources res = getResources();
            Fragment fragment = null;
            if (res != null) {
                // The three arrays are parallel: one position indexes files, titles and captions
                // alike. getCount counts only files, so titles and captions need at least that
                // many entries.
                String[] photoFiles = res.getStringArray(R.array.Gallery32083_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery32083_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery32083_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is built as in getPhotoPath, e.g. an entry "a.jpg" gives
                    // "Gallery32083/gallery_0/a.jpg". The current caption state is passed in so a
                    // newly built page matches the others.
                    fragment = PhotoViewerFragment.newInstance("Gallery32083/gallery_0/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible,
                            imageCache);
                }
            }
            // Null only when getResources() returned null.
            return fragment;
        }

        @Override
        public int getCount() {
            String[] photoFiles = getResources().getStringArray(R.array.Gallery32083_photo_files);
            return photoFiles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The stale reference is cleared but stays in the map, so later lookups for this
            // position find nothing alive.
            WeakReference<Fragment> fragRef = fragmentRefs.get(position);
            if (fragRef != null) {
                fragRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reached both from the pager and from refreshFragment; either way the newest fragment
            // for the position replaces the earlier weak entry. The cast relies on getItem
            // creating only PhotoViewerFragment pages.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment frag = (PhotoViewerFragment) obj;

                WeakReference<Fragment> fragRef = fragmentRefs.get(position);
                if (fragRef != null) {
                    fragRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return obj;
        }
    }

    @Override
    public void onBackPressed() {
         super.onBackPressed();
    }
    // endregion

    // region Setting wallpaper
    private String getPhotoPath(int index) {
        // Returns the empty literal for an index outside the array, and callers test for it to
        // skip their work. For example, with files {"x.jpg"}, index 0 gives
        // "Gallery32083/gallery_0/x.jpg" and index 1 gives "".
        String[] photoFiles = getResources().getStringArray(R.array.Gallery32083_photo_files);

        String path = "";

        if (index >= 0 && index < photoFiles.length && photoFiles[index] != "") {
            path = "Gallery32083" + '/' + "gallery_0" + '/' + photoFiles[index];
        }
        return path;
    }

    /**
     * Runs on every system wallpaper change. The pending flag limits the toast to changes this
     * activity started, and clearing it keeps it to one toast per attempt.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Raised just before this activity writes a wallpaper itself; it is lowered by a failure or by
     * the change broadcast.
     */
    private boolean wallpaperPending = false;

    private void applyWallpaper(int index) {
        if (wallpaperEnabled) {
            // On GINGERBREAD or newer, or when the helper prefers a chooser, the photo goes
            // through setAsWallpaper. Only older releases without that preference stream the asset
            // straight to WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallbackHelper.prefersChooser()) {
                // Fall back on SET_AS intent
                setAsWallpaper(index);
            } else {
                String path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Raised before the write so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows is recognised as this activity's; the catch lowers it again.
                        wallpaperPending = true;
                        InputStream in = getResources().getAssets().open(path);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
        }
    }

    private Uri exportImageToPictures(int index, boolean forWallpaper) {
        String path = getPhotoPath(index);
        Uri uri = null;
        File outFile = null;

        if (path != "") {
            // The asset path is parsed as a Uri only to take its last segment, the file name, e.g.
            // "Gallery32083/gallery_0/p1.png" gives "p1.png".
            uri = Uri.parse(path);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. ".png".
                String ext = filename.substring(filename.lastIndexOf("."));
                // Wallpaper exports replace the base name with "wallpaper" and keep the original
                // extension, so repeated exports become wallpaper.png, wallpaper1.png,
                // wallpaper2.png and so on.
                if (forWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        ext = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    // Other exports keep the asset's own file name.
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        ext = ".jpg";
                    }
                }

                File pictureDir;

                // getExternalStoragePublicDirectory exists only from FROYO on, so older releases
                // build the Pictures path by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Waterfall Wallpapers");
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Waterfall Wallpapers");
                }

                // Created on first use; if the folder cannot be made, opening the output file
                // throws, and the catch below handles it.
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }

                String destFile = pictureDir.getAbsolutePath();
                if (destFile != null) {
                    destFile = uniqueFileName(destFile, filename, ext);
                }

                if (destFile != null) {
                    uri = Uri.parse(destFile);
                    if (uri != null) {
                        outFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (outFile != null) {
                    try {
                        // openFd works only for assets stored uncompressed in the APK; a
                        // compressed asset throws IOException here, which is logged and skips the
                        // copy. A failed copy leaves no file, so the caller finds no media row.
                        AssetFileDescriptor outputFd = getResources().getAssets().openFd(path);
                        copyAssetToFile(outputFd, outFile);

                        // The scan asks MediaStore to index the new file; setAsWallpaper then
                        // looks it up by path or inserts a row for it.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        outFile.delete();
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Looks the file up in the external images table by its DATA path and returns that row's
     * content Uri; for example, id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. If there is
     * no row but the file exists, it inserts a row holding only the path. When neither holds it
     * returns null. The cursor is closed on every branch.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        Cursor cursor;

        String filePath = file.getAbsolutePath();

        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (file.exists()) {
            if (cursor != null) {
                cursor.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    private static String uniqueFileName(String dir, String fileName, String extension) {
        String filename = fileName + extension;
        File destinationFile = new File(dir, filename);
        int index = 0;
        while (destinationFile.exists()) {
            ++index;
            filename = fileName + index + extension;
            destinationFile = new File(dir, filename);
        }

        return "file://" + dir + File.separator + filename;
    }

    /**
     * Streams the asset in 8 KB chunks. Both streams are closed in finally, and any read, write or
     * close failure is printed and rethrown so the caller can delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in  = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int len;
            byte[] buffer = new byte[8192];
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Exports the photo, resolves a MediaStore Uri for it and offers it to other apps through
     * ACTION_ATTACH_DATA. If no app can take it, uses WallpaperFallbackHelper when available,
     * otherwise sets the asset directly. A failed export shows a failure toast.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String path = getPhotoPath(index);
            if (path != "") {
                // wallpaperEnabled is true on this path, so the export always uses the "wallpaper"
                // naming.
                Uri uri = exportImageToPictures(index, wallpaperEnabled);

                // The exported file's path is resolved to a MediaStore content Uri, which the
                // receiving app can open through the grants added below.
                Uri mediaUri = findOrInsertMediaUri(this, new File(uri.getPath()));

                if (mediaUri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra ("mimeType", "image/*");
                    // Read and write grants let whichever app the user picks open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperFallbackHelper.hasFallback()) {
                            WallpaperFallbackHelper.launchFallback(this);
                        } else {
                            // No activity can take the image, so set it directly
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperPending = true;
                                        InputStream in = getResources().getAssets().open(path);
                                        WallpaperManager.getInstance(this).setStream(in);
                                        in.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                } else {
                    // Reached when the export left no file on disk and MediaStore holds no row for
                    // its path.
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    // endregion

    @Override
    protected boolean isParentReachable() {
        // Parent navigation counts as reachable only when the activity's style is "material".
        return styleChecker.isStyle(this, "material");
    }

    // region Code for requesting permissions if needed
    @SuppressWarnings("deprecation")
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This must match permissionRequestCode. A denial leaves the wallpaper unset with no
            // message; other codes go to the base class.
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with registerReceiver in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }
    // endregion

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Trap long presses
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // The group id carries the action: group 1 is wallpaper and group 3 is share, which
            // onContextItemSelected switches on; both items use item id 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Copies the asset into app-private files under a timestamp name that keeps the extension,
     * e.g. "<millis>.jpg". It returns an ACTION_SEND intent carrying a FileProvider content Uri
     * whose authority is the package name plus ".provider". It returns null when sharing is off,
     * the index is invalid or anything in the copy throws.
     */
    private Intent createShareIntent(int index) {
        Intent result = null;

        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");

            String path = getPhotoPath(index);
            if (path != "") {
                String fileExt = path.substring(path.lastIndexOf("."));
                String destFileName = System.currentTimeMillis() + fileExt;
                File localFile = new File(getFilesDir(), destFileName);
                InputStream in = null;
                try {
                    in = getAssets().open(path);
                    int size = 1024;
                    byte[] buffer = new byte[size];
                    int len=0;
                    FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                    while ( (len = in.read(buffer, 0, size))>0 ) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    fileOutputStream.close();
                    in.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", localFile);
                    // The read grant lets the receiving app open the private file through the
                    // content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    result = intent;
                } catch (Exception e1) {
                    // Nothing to share if the copy failed
                }
            }
        }

        return result;
    }

    /**
     * Wraps the share intent in a chooser; null when there is nothing to share, and both callers
     * check for that before starting it.
     */
    private Intent createShareChooser(int index) {
        Intent shareChooser = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                shareChooser = Intent.createChooser(shareIntent, getString (R.string.share_using));
            }
        }
        return shareChooser;
    }

    // region Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        // Items for disabled features are removed from the inflated menu.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                // Remove set as wallpaper option
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Share is added in code rather than inflated, and always shown on the bar as an icon.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.set_as_wallpaper:
                setWallpaperWithPermission();
                return true;

            case R.id.captions:
                // Toggle captions
                captionsVisible = !captionsVisible;
                int currentIndex = pager.getCurrentItem();

                // The current page goes through instantiateItem with forAll true; the loop below
                // updates other live pages with false.
                refreshFragment(currentIndex, captionsVisible, true);

                // Update the other fragments that are still alive
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    boolean isCurFragment = (index == currentIndex);
                    Fragment fragment = null;
                    // Pages whose reference is cleared or collected get the new state from getItem
                    // when rebuilt, because captionsVisible is already flipped.
                    WeakReference<Fragment> fragRef = pagerAdapter.fragmentRefs.get(index);
                    if (fragRef != null) {
                        fragment = fragRef.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) fragment;
                    if (!isCurFragment && frag != null) {
                        frag.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;

            case R.id.share:
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = pager.getCurrentItem();
        if (position != -1) {
            // Dispatch uses the group ids set in onCreateContextMenu; group 2 is accepted but does
            // nothing.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // setWallpaperWithPermission reads the pager's current item itself rather
                        // than using position.
                        setWallpaperWithPermission();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent chooser = createShareChooser(position);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    // endregion

    // region View pager page listener

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        pager.d = null;

        // Only the newly selected page is refreshed here, with forAll false.
        refreshFragment(position, captionsVisible, false);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the left-hand page, so both it and the page coming in from
        // the right get the current caption state; position + 1 past the last page is skipped by
        // refreshFragment.
        refreshFragment(position, captionsVisible, false);

        refreshFragment(position + 1, captionsVisible, false);
    }
    // endregion

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, so the toggle survives either restore
            // path.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back by onCreate and onRestoreInstanceState, which default to true if the key
            // is missing.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the content banner again into the same layout that onCreate uses.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacements.Type.CONTENT);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    private CaptionStateStore imageCache = null;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart, with or without a background
        // image; any other style is returned unchanged.
        int res = super.getDetailOverridesResId();
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            res = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }else if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            res = R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

}
