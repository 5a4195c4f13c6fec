/*
 * Shows the gallery's bundled photo assets as a grid of square thumbnails, and lets each one be
 * opened, set as wallpaper or shared. Tapping a thumbnail starts the detail activity with the
 * tapped position. A long press opens a context menu whose item id carries that position. For
 * wallpaper, onContextItemSelected checks the storage permission, keeping the position in
 * pendingItemPosition across the asynchronous request, before setAsWallpaper runs. setAsWallpaper
 * has exportPhoto copy the asset into the public Pictures folder, then hands it to a "set as"
 * chooser or to WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy
 * shows a success toast while wallpaperPending is set.
 */
package landator.front.doors;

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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class Gallery84480 extends AndromoActivity implements ItemClickListener {

    /**
     * Static so the nested ThumbnailHolder can read it; it decides both whether holders get a
     * context menu listener and whether the share item is added.
     */
    private static boolean shareEnabled = true;

    /**
     * Fixed once when the class loads; when false the wallpaper menu item is never added and
     * setAsWallpaper returns at once.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means the style has not been read yet; onCreate then loads it from ContentPrefs.
     */
    int indexStyle = -1;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Side length in pixels of each square thumbnail, computed in onCreate from the display size
     * and passed to the adapter.
     */
    private int cellSize = 0;
    private int spanCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
     * list.
     */
    private int layoutType = 1;
    /**
     * Set true just before a direct WallpaperManager call and cleared by WallpaperReceiver or by a
     * failed write, so the success toast appears only for a change this activity made itself.
     */
    private boolean wallpaperPending = false;

    /**
     * Request code for the storage permission; onContextItemSelected sets it to 2, which
     * onRequestPermissionsResult matches in its case 2.
     */
    int storagePermissionRequest;

    private int unusedIndex = -1;

    /**
     * Keeps the long-pressed position until the permission result arrives in a separate callback.
     */
    private int pendingItemPosition;

    private Uri exportPhoto(int which, boolean wallpaper) {
        String assetPath = getPhotoPath(which);
        if (assetPath == "") return null;
        Uri assetUri = Uri.parse(assetPath);

        if (assetUri != null) {
            String lastSegment = assetUri.getLastPathSegment();
            String name = lastSegment;
            // The extension includes the dot, for example ".jpg"; a name without a dot has none.
            String ext = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
            // A wallpaper copy is always named "wallpaper" plus the source extension, for example
            // "door.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is already
            // taken.
            if (wallpaper) {
                if (lastSegment == null || "".equals(lastSegment)) {
                    name = "wallpaper";
                    ext = ".jpg";
                } else {
                    name = "wallpaper";
                    ext = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
                }
            } else {
                if (lastSegment == null || "".equals(lastSegment)) {
                    name = "image";
                    ext = ".jpg";
                }
            }

            File destDir;
            // From API 8 the platform supplies the public Pictures directory; older versions build
            // the same path from the storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
            } else {
                destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors");
            }
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // output file fails and the IOException path below handles it.
            if (!destDir.exists()) destDir.mkdirs();
            String destPath = destDir.getAbsolutePath();

            Uri wallpaperUri = null;
            File wallpaperFile = null;
            if (destPath != null) {
                String destFilename = uniqueFileUri(destPath, name, ext);
                if (destFilename != null) {
                    wallpaperUri = Uri.parse(destFilename);
                    if (wallpaperUri != null) {
                        wallpaperFile = new File(wallpaperUri.getPath());
                    }
                }
            }

            if (wallpaperFile != null) {
                try {
                    Resources resources = getResources();
                    AssetManager assets = resources.getAssets();
                    AssetFileDescriptor afd;
                    // openFd works only on assets stored uncompressed in the APK; a compressed one
                    // makes it throw an IOException, which lands in the catch below.
                    afd = assets.openFd(assetPath);
                    copyStream(afd, wallpaperFile);
                    // Asks the media scanner to index the new file; the scan runs asynchronously,
                    // which is why setAsWallpaper can still find no MediaStore row for it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperUri));
                    return wallpaperUri;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes a partly written copy and tells the user the wallpaper could not be
                    // set.
                    wallpaperFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
            return wallpaperUri;
        }
        return null;
    }

    private static String uniqueFileUri(String destPath, String defaultName, String ext) {
        int fileNumber = 0;
        String destFilename = defaultName + ext;
        File destFile = new File(destPath, destFilename);
        while (destFile.exists()) {
            fileNumber++;
            destFilename = defaultName + fileNumber + ext;
            destFile = new File(destPath, destFilename);
        }
        return "file://" + destPath + File.separator + destFilename;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. It prints and rethrows any
     * IOException from the copy or from closing, so exportPhoto sees the failure and deletes the
     * file.
     */
    private static void copyStream(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Maps a grid position to an asset path using the full-size photo array, which must have an
     * entry at that index. An empty entry yields "", which every caller treats as "no photo". The
     * folder must match the one used in PhotoAdapter.onBindViewHolder, since thumbnails and
     * full-size files live side by side.
     */
    private String getPhotoPath(int which) {
        String result = "";

        final String[] largePhotoFiles = getResources().getStringArray(R.array.Gallery84480_photo_files);

        String filename = largePhotoFiles[which];
        if (!"".equals(filename)) {

            String path = "Gallery84480/gallery_582020_182190_84480";
            result = path + "/" + filename;
        }
        return result;
    }

    /**
     * From API 9, or when WallpaperHelper prefers a chooser, the photo is exported to public
     * storage and offered to other apps through an ACTION_ATTACH_DATA chooser. If no app can take
     * it, the helper's fallback runs or the asset is written straight through WallpaperManager.
     * Older versions always write it directly.
     */
    private void setAsWallpaper(int which) {

        if(!wallpaperEnabled) {
            return;
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.prefersChooser()) {
            if(wallpaperEnabled) {
                String assetPath = getPhotoPath(which);
                if (assetPath != "") {
                    Uri wallpaperUri = exportPhoto(which, wallpaperEnabled);
                    File file = new File(wallpaperUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cursor;
                    Uri cursorUri = null;
                    // Looks for an existing MediaStore row by file path, because the chooser needs
                    // a content Uri and the scan started in exportPhoto may not have finished.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        cursorUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        cursorUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (cursorUri != null) {

                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(cursorUri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // Lets the app chosen from the list read, and write, the MediaStore item
                        // without holding storage permission itself.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chooserIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e2) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // No app handles the "set as" intent, so set the wallpaper directly
                            try {
                                if (assetPath != "") {
                                    final Resources resources = getResources();
                                    final AssetManager assets = resources.getAssets();
                                    final WallpaperManager wpm;
                                    // Marked before the write so that the ACTION_WALLPAPER_CHANGED
                                    // broadcast it triggers shows the success toast.
                                    wallpaperPending = true;
                                    InputStream is = assets.open(assetPath);
                                    wpm = WallpaperManager.getInstance(this);
                                    try {
                                        wpm.setStream(is);
                                    } finally {
                                        // Closes the asset stream whether or not setStream
                                        // succeeds.
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                            } catch (IOException e) {
                                // Cleared on failure so a later, unrelated wallpaper change does
                                // not produce a false success toast.
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            }
        } else {
            // Below API 9 with no chooser preferred: the asset stream goes straight to
            // WallpaperManager, with the same pending-flag handling as the fallback above.
            String assetPath = getPhotoPath(which);
            if (assetPath != "") {

                final Resources resources = getResources();
                final AssetManager assets = resources.getAssets();
                final WallpaperManager wpm;

                try {
                    wallpaperPending = true;
                    InputStream is = assets.open(assetPath);
                    wpm = WallpaperManager.getInstance(this);
                    try {
                        wpm.setStream(is);
                    } finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Starts the detail activity by class name and passes the tapped position as "index_position".
     * CLEAR_TOP reuses an instance already in the back stack; if the class cannot be loaded the
     * tap does nothing.
     */
    @Override
    public void onItemClick(int which) {

        final Class<?> cls;

        try {
            cls = Class.forName("landator.front.doors.Gallery84480_Content");
            Intent intent = new Intent(this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", which);
            ActivityLauncher.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84480_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each context menu item's id is the adapter position and its group is the action: 1 sets the
     * wallpaper, 3 shares. NO_POSITION, -1, means the holder was no longer bound, so the item goes
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Must equal the case label in onRequestPermissionsResult, or a granted
                    // permission would never continue to setAsWallpaper.
                    storagePermissionRequest = 2;
                    pendingItemPosition = itemId;
                    int permissionCheckResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheckResult != PackageManager.PERMISSION_GRANTED) {
                        // After an earlier denial, a dialog explains the need first. OK asks
                        // again; Cancel leaves the wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery84480.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                        default:
                                            break;
                                    }
                                }
                            };
                            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                            dialogBuilder.setMessage(message).setPositiveButton(android.R.string.ok, buttonListener).setNegativeButton(android.R.string.cancel, buttonListener).create().show();
                            return true;
                        } else {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequest);
                            return true;
                        }
                    }
                    // Permission is already granted, so the wallpaper is set without waiting for a
                    // callback.
                    setAsWallpaper(pendingItemPosition);
                    return true;
                }
                break;
            // The holder's menu adds only groups 1 and 3; group 2 is consumed with no action.
            case 2:
                break;
            case 3:

                Intent share = null;
                if (shareEnabled) {
                    share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpeg");
                    if (shareEnabled) {
                        String assetPath;
                        assetPath = getPhotoPath(itemId);
                        if (assetPath != "") {
                            // Shares the asset through the app's own provider authority, so
                            // nothing is copied to external storage for sharing.
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + assetPath));
                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            share = null;
                        }
                    } else {
                        share = null;
                    }
                }
                if (share != null) {
                    startActivity(share);
                    return true;
                }
                // With no photo to share the item is still reported as handled, through the return
                // true below.
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any other setup and removed in onDestroy, keeping one registration per
        // activity instance.
        registerReceiver(wallpaperReceiver, filter);

        if (indexStyle == -1) {
            indexStyle = ContentPrefs.getIndexStyle(this);
        }
        setToolbarTitle(R.string.Gallery84480_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // A third of the shorter side sets the starting size, so at least three cells fit
            // across in portrait.
            cellSize = Math.min(display.getWidth() / 3, display.getHeight() / 3); // image target width
            spanCount = display.getWidth() / cellSize;
            // Rounds the column count up when the width does not divide evenly. For example, a
            // width of 1000 and a height of 1920 give cellSize 333 and spanCount 3, which becomes
            // 4 because 1000/333 is about 3.003. The next line then gives cellSize 1000/4 = 250.
            if (spanCount < ((double) display.getWidth()) / cellSize) ++spanCount;
            cellSize = display.getWidth() / spanCount; // target width set to display width

            // The RecyclerView's own size does not depend on its items, so adapter changes need
            // not re-measure it.
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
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

            // The adapter receives the final cellSize, so every thumbnail is a square exactly one
            // column wide.
            adapter = new PhotoAdapter(this, cellSize, this);

            if (layoutType == 1) {
                float gridSpacing = 4;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, gridSpacing));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads the ad into the layout's ad slot; onDelayedAdLoad repeats the same call.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For request code 2, a grant for the first requested permission continues setAsWallpaper with
     * the saved position. A denial, or an empty result array when the request was interrupted,
     * does nothing. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 2: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemPosition);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * An inner, non-static class, so it can read and reset the activity's wallpaperPending. The
     * chooser path never sets that flag, so it shows no toast for changes made by another app.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending == true) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static adapter that reads the thumbnail filename array once, at construction, and reports
     * its length as the item count. Changing that array therefore needs a new adapter.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        int photoFilesResId = R.array.Gallery84480_photo_index_files;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        String[] photoFiles;
        private ItemClickListener listener;
        private int thumbnailSize;

        public PhotoAdapter(Context context, int size, ItemClickListener itemClickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailSize = size;
            listener = itemClickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * Forwards taps to the ItemClickListener and builds the long-press menu; both use
         * getAdapterPosition, so they report the item's current position even after the holder is
         * recycled.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View view, int size, ItemClickListener listener) {
                super(view);
                clickListener = listener;
                view.setOnClickListener(this);
                // With both features off, no context menu listener is attached, so a long press
                // shows nothing.
                if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces a square of the computed size, for example 250 by 250 pixels on a
                    // 1000-pixel-wide portrait display.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                // Stores the position as the item id and the action as the group id;
                // onContextItemSelected reads both back.
                if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only ThumbnailHolder instances.
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String filename = photoFiles[position];
                String path = "Gallery84480/gallery_582020_182190_84480";
                String assetPath = path + "/" + filename;
                // The thumbnail path is built from the same folder as getPhotoPath, but from the
                // index file array rather than the full-size one.
                final ImageLoadCallback callback = new ImageLoadCallback(thumbnailHolder.thumbnail, assetPath);
                // The tag holds the path whose image is still pending. It is cleared when
                // loadDrawable returns a drawable at once.
                thumbnailHolder.thumbnail.setTag(assetPath);
                BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, callback);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // is passed so the layout's parameters are applied.
            final View view = LayoutInflater.from(
                    parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, listener);
        }
    }
}
