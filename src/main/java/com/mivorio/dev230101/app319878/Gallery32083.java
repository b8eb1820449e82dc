/*
 * Shows a grid of photo thumbnails read from app assets and lets the user open a detail screen,
 * set a photo as wallpaper, or share it. onCreate sizes square cells from the display and attaches
 * a RecyclerView whose GalleryAdapter turns each entry of a string-array resource into an asset
 * path and fetches the thumbnail through a cache. A tap calls back onIndexSelected, which starts a
 * detail activity looked up by class name. A long press builds a context menu whose group id picks
 * the action and whose item id carries the grid position. The wallpaper action checks the storage
 * write permission first. It then either copies the asset into public Pictures storage and offers
 * a MediaStore URI to a "set as" chooser, or streams the asset straight to WallpaperManager. The
 * wallpaperPending flag is shared with the registered receiver, so the success toast follows only
 * a change this screen started.
 */
package com.mivorio.dev230101.app319878;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery32083 extends MivorioActivity implements IndexListener {
    /**
     * Evaluated once, when the class loads. It gates the wallpaper menu entry, applyWallpaper and
     * openSetAsChooser together, so one switch hides or disables the whole wallpaper path.
     */
    private static boolean wallpaperAllowed = !MarketLauncher.isWallpaperDisabled();
    /**
     * Gates the share menu entry and the share branch of onContextItemSelected. The holder
     * attaches a context-menu listener only if this or wallpaperAllowed is set.
     */
    private static boolean shareAllowed = true;
    private static MivorioActivity.StyleChecker styleChecker = new MivorioActivity.StyleChecker();
    /**
     * -1 means no ad id has been fetched yet; onCreate fills it from ThemeHelper only in that
     * case.
     */
    int adId=-1;
    private int savedIndex=-1;

    /**
     * Set to true just before a wallpaper stream is handed to WallpaperManager. It is cleared when
     * the set fails, or by WallpaperReceiver once the change broadcast arrives.
     */
    private boolean wallpaperPending=false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * 0 picks a vertical list, 1 a grid with spacing; any other value falls back to the list.
     */
    private int layoutStyle = 1;
    /**
     * Both are computed in onCreate from the display size; thumbnailSize is passed to the adapter
     * for every cell.
     */
    private int thumbnailSize=0;
    private int spanCount=0;

    GalleryAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private Uri prepareWallpaperFile(int itemId, boolean isWallpaper) {
        String assetPath = getPhotoAssetPath(itemId);
        if(assetPath=="") {
            return null;
        }
        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) {
            return null;
        }
        String fileName = assetUri.getLastPathSegment();
        // The extension keeps its dot, so "photo.jpg" gives ".jpg"; this value is used unchanged
        // when isWallpaper is false.
        String extension = fileName.substring(fileName.lastIndexOf("."));

        if (isWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                extension = ".jpg";
            } else {
                extension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                extension = ".jpg";
            }
        }

        File wallpaperDirectory;

        // From API 8 the platform supplies the public Pictures directory. Older builds put the
        // same folder together by hand from the external storage root.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
            wallpaperDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Waterfall Wallpapers");
        } else {
            wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Waterfall Wallpapers");
        }
        // Make sure the target directory exists.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }



        // Copy the asset into a file on external storage.
        String uriString = wallpaperDirectory.getAbsolutePath();
        if (uriString == null) {
            return null;
        }
        // Picks a name that no existing file uses, so earlier copies are never overwritten.
        uriString = buildUniqueFileUrl(uriString, fileName, extension);
        Uri resultUri = uriString != null ? Uri.parse(uriString) : null;
        // The file is rebuilt from the URI path, which is the absolute path in the directory just
        // created.
        File wallpaperFile = resultUri != null ? new File(resultUri.getPath()) : null;

        if (wallpaperFile != null) {

            try {
                // A failed copy is printed and its file removed, so callers find no media row for
                // the returned URI.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), wallpaperFile);

                // Let the system know about the new media file
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));

            } catch (IOException e) {
                e.printStackTrace();
                wallpaperFile.delete();
            }
        }

        return resultUri;
    }

    /**
     * Turns a file into a MediaStore image content URI. It looks for a row whose DATA column
     * equals the absolute path and returns that row's id appended to the images URI. If there is
     * no row but the file exists, it inserts a row holding only the path and returns the inserted
     * URI. Otherwise it returns null. The cursor is closed on every branch before returning.
     */
    private static Uri findMediaUri(Context context, File file){
        String filePath = file.getAbsolutePath();
        Cursor cur = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID}, MediaStore.Images.ImageColumns.DATA+"=? " , new String[]{filePath}, null);
        if (cur!=null&&cur.moveToFirst()){
            int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
            cur.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }else if (file.exists()){
            if (cur!=null) cur.close();
            ContentValues values=new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }else{
            if (cur!=null) cur.close();
            return null;
        }
    }

    private static String buildUniqueFileUrl(String directory, String fileName, String extension) {
        String uniqueFileName = fileName + extension;
        File file = new File(directory, uniqueFileName);
        int index = 0;

        while (file.exists()) {
            uniqueFileName = fileName + (++index) + extension;
            file = new File(directory, uniqueFileName);
        }

        return "file://" + directory + File.separator + uniqueFileName;
    }

    /**
     * Streams the asset into destination in 8 KiB chunks. Any IOException is printed and rethrown
     * so the caller can remove the partial file. Both streams are closed in finally, and closing
     * the buffered output is what writes its last buffered bytes to the file.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File destination) throws IOException {

        // Open streams
        InputStream input = null;
        OutputStream output = null;

        try {
            // Copy bytes
            byte[] buffer = new byte[8192];
            int len;
            input = new BufferedInputStream(assetDescriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to the full-size photo's asset path by reading the photo_files array,
     * which differs from the thumbnail array the adapter reads. Both use the same position, so the
     * two arrays must list photos in the same order. Returns "" when the entry is blank, and
     * callers treat that as "nothing to act on".
     */
    private String getPhotoAssetPath(int itemId) {
        String path="";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery32083_photo_files);
        if(photoFiles!=null&&photoFiles[itemId]!="") {
            path="Gallery32083/gallery_0/" + photoFiles[itemId];
        }
        return path;
    }

    /**
     * Does nothing when wallpaper is disabled. On API 9+, or when the fallback helper prefers the
     * chooser, it hands off to openSetAsChooser. Otherwise it streams the asset directly into
     * WallpaperManager and shows a toast if reading the asset fails.
     */
    private void applyWallpaper(int itemId) {

        String assetPath;
        if(wallpaperAllowed) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD||WallpaperFallbackHelper.prefersChooser()) {
                openSetAsChooser(itemId);
            } else {
                assetPath = getPhotoAssetPath(itemId);
                if (assetPath != "") {
                    try {
                        // Lets the wallpaper receiver confirm the change
                        wallpaperPending = true;
                        // The asset is read straight from the APK, so this direct path needs no
                        // copy on external storage.
                        InputStream is = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(is);
                        is.close();

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

    }

    /**
     * Copies the photo out to shared storage, resolves a MediaStore content URI for it, and offers
     * it through an ACTION_ATTACH_DATA chooser so the user can pick a wallpaper or "set as" app.
     * If no activity can take the chooser, it uses the fallback helper when one exists, or else
     * sets the wallpaper directly. If no media URI can be found, it only shows the failure toast.
     */
    private void openSetAsChooser(int itemId) {
        if(!wallpaperAllowed) {
            return;
        }
        String assetPath = getPhotoAssetPath(itemId);
        if (assetPath != "") {
            // wallpaperAllowed is always true at this point because of the early return, so the
            // copy is always named "wallpaper" plus the asset's extension.
            Uri fileUri = prepareWallpaperFile(itemId, wallpaperAllowed);
            Uri mediaUri = findMediaUri(this, new File(fileUri.getPath()));
            if (mediaUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the app chosen by the user open the content URI without its
                // own storage access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // Needed when the chooser is started from a context that is not an activity task;
                // here it puts the chooser in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app handles the chooser, so fall back
                    if (WallpaperFallbackHelper.hasFallback()) {
                        WallpaperFallbackHelper.launchFallback(this);
                    } else {
                        try {
                            if (assetPath != "") {
                                try {
                                    // Lets the wallpaper receiver confirm the change
                                    wallpaperPending = true;
                                    // Same direct stream used in applyWallpaper; wallpaperPending
                                    // is set first so the receiver can confirm the change.
                                    InputStream is = getResources().getAssets().open(assetPath);
                                    WallpaperManager.getInstance(this).setStream(is);
                                    is.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the screen title resource; the wallpaper paths call it at the point a wallpaper is
     * set.
     */
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery32083_activity_title);
    }
    /**
     * Fixed label for this screen type.
     */
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent screen is offered only when the "material" style is active.
        return styleChecker.isStyle(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @SuppressLint("CommitPrefEdits")
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered on every create, so it is matched by the unregister in onDestroy; without
        // that the receiver would outlive the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if(adId==-1) {
            adId = ThemeHelper.getAdId(this);
        }

        setToolbarTitle(R.string.Gallery32083_activity_title);

        recyclerView = this.findViewById(R.id.recycler);
        if (null != recyclerView) {
            final Display disp = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells are square. A third of the shorter side sets a first size, and the column
            // count is rounded up so whole cells span the width. For 1080x1920: min(360,640)=360,
            // 1080/360=3 columns, size 360. For 1920x1080: 360, then 1920/360=5 but 5<5.33 so 6
            // columns, and the size shrinks to 1920/6=320.
            thumbnailSize = Math.min(disp.getWidth()/3, disp.getHeight()/3);
            spanCount = disp.getWidth()/thumbnailSize;
            if(spanCount<((double)disp.getWidth()/thumbnailSize)) {
                spanCount++;
            }
            thumbnailSize = disp.getWidth()/spanCount;



            // Changes to the adapter's contents do not resize the RecyclerView itself, so layout
            // can skip measuring it again.
            recyclerView.setHasFixedSize(true);



            // The grid uses spanCount columns, so its cells line up with thumbnailSize computed
            // above.
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this, thumbnailSize, this);

            // Spacing is added only for the grid style; the list style gets no decoration.
            if(layoutStyle==1) {
                SpacingDecoration decoration = new SpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(decoration);
            }

            recyclerView.setAdapter(adapter);
        }

        // The banner is loaded whether or not the recycler view was found.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.load(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the banner again when the base activity reports a delayed ad load.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onResume(){
        super.onResume();
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onPause() {
        super.onPause();
    }

    // Remembered so the wallpaper can be applied once the storage permission is granted
    int permissionRequestCode;
    /**
     * The grid position waiting for the permission result; onRequestPermissionsResult reads it
     * once the permission is granted.
     */
    private int pendingItemId;

    @SuppressLint("NewApi")
	@Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is the adapter position that onCreateContextMenu stored. The group id picks
        // the action: 1 for wallpaper, 3 for share.
        int index = item.getItemId();
        // -1 is the RecyclerView "no position" value, returned when the holder is no longer bound;
        // such items go to the base class.
        if(index!=-1) {
            switch (item.getGroupId()) {
                case 1:
                    if(wallpaperAllowed) {
                        // handle wallpaper

                        permissionRequestCode = 2;
                        // Kept so the wallpaper can still be applied after an asynchronous
                        // permission request returns.
                        pendingItemId = index;

                        // Ensure we have the storage permission, showing a rationale
                        // first if the user has previously refused
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Show additional UI to the user to explain permission
                            // request if they have previously denied the request
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button requests the permission. Cancel
                                        // closes the dialog, and no wallpaper is applied.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery32083.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }

                        } else {
                            // The permission is already held, so the wallpaper is applied at once.
                            applyWallpaper(pendingItemId);
                        }
                    }
                // Group 2 has no action of its own; the wallpaper group also leaves the switch
                // through this break.
                case 2:
                    break;
                case 3:
                    // handle share
                    if (shareAllowed) {
                        // Now process the requested action
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // Shares the full-size photo, not its thumbnail.
                        String assetPath = getPhotoAssetPath(index);
                        if (assetPath != "") {
                            // Points at the app's own asset provider authority with the asset path
                            // appended, so the receiving app reads the asset through that provider
                            // rather than a file.
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev230101.app319878.provider.FileAssetProvider/" + assetPath));

                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }

                        // Fire the intent if created successfully
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    // Groups this screen does not add are handled by the base activity.
                    return super.onContextItemSelected(item);
            }
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 matches the permissionRequestCode set in onContextItemSelected; other
        // codes go to the base activity.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The denial case needs no handling; the wallpaper is simply not applied.
                    applyWallpaper(pendingItemId);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Unregister the wallpaper receiver so it doesn't leak
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return  super.onOptionsItemSelected(item);
        }
    }

    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void setContentView() {
        // The layout must provide the R.id.recycler and R.id.contentAdLayout views that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onIndexSelected(int position) {

        try {
            // The detail activity is found by name, by appending "_Content" to this class's name
            // in the same package. If that class cannot be loaded, the exception is caught and the
            // tap does nothing.
            Class<?> detailClass = Class.forName("com.mivorio.dev230101.app319878." + "Gallery32083" + "_Content");
            Intent intent = new Intent(this, detailClass);

            // Tells the activity that we want it viewing the root of a task stack
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Pass the index of the page we want into the intent
            intent.putExtra("index_position", position);

            // Launch it
            ActivityLauncher.start(this, intent);

        } catch (ClassNotFoundException e) {
            // Nothing is launched if the detail activity is missing
        }
    }
    
    /**
     * Binds one thumbnail per entry of the photo_index_files array. Each bind builds the asset
     * path, tags the ImageView with it and asks the shared cache for a drawable. The load task is
     * handed to the cache for when it cannot answer at once.
     */
    public final static class GalleryAdapter extends RecyclerView.Adapter {
        private IndexListener clickListener;

        private CaptionStateStore imageCache = null;
        private final LayoutInflater inflater;


        int photoArrayId=R.array.Gallery32083_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;

        public GalleryAdapter(Context context, int size, IndexListener clickListener) {
            inflater = LayoutInflater.from(context);
            // A shared store obtained from the context; cached drawables are looked up by asset
            // path.
            imageCache = CaptionStateStore.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = size;
            this.clickListener = clickListener;
        }

        /**
         * One cell per thumbnail entry; the detail and context actions use the same positions.
         */
        public final int getItemCount() {
            return photoFiles.length;
        }

        public final void onBindViewHolder(RecyclerView.ViewHolder photoHolder, final int index) {
            // The cast holds because onCreateViewHolder only ever creates ThumbnailHolder.
            final ThumbnailHolder holder = (ThumbnailHolder) photoHolder;

            if(holder!=null && holder.thumbnail != null) {
                String thumbnailAssetPath = "Gallery32083/gallery_0/" + photoFiles [index];

                // The task receives the view and the path, so a later load can be matched against
                // the tag set next.
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, thumbnailAssetPath);
                holder.thumbnail.setTag(thumbnailAssetPath);
                BitmapDrawable imageDrawable = imageCache.getDrawable(thumbnailAssetPath, task);
                if (imageDrawable != null) {
                    // The cache had the drawable ready, so it is shown at once and the tag is
                    // cleared to mark the view as no longer waiting.
                    holder.thumbnail.setImageDrawable(imageDrawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * Inflated without attaching, because RecyclerView adds the view to the parent itself.
         */
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(itemView, thumbnailSize, clickListener);
        }
        
        /**
         * Holds one square thumbnail cell. A tap forwards the current adapter position to the
         * listener, and a long press builds the wallpaper/share menu.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private IndexListener clickListener;
            ImageView thumbnail=null;

            public ThumbnailHolder(View itemView, int size, IndexListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                if(wallpaperAllowed||shareAllowed) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if(this.thumbnail!=null) {
                    // Forces the cell to thumbnailSize on both sides, so all grid cells match the
                    // column width computed in onCreate.
                    ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(size,size);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if(clickListener != null) {
                    // The position is read at click time, not at bind time, so it stays correct
                    // after items shift.
                    int index = getAdapterPosition();
                    clickListener.onIndexSelected(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id, and the group ids 1 and 3 tell
                // onContextItemSelected which action was picked.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if(wallpaperAllowed) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if(shareAllowed) {
                    menu.add(3,position,0,R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Broadcast receiver that shows a toast once a wallpaper set
     * from this screen has been applied.
     */
    final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_WALLPAPER_CHANGED is sent for any wallpaper change, so the flag limits the
            // toast to a change started here. Clearing it gives one toast per set.
            if(wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
