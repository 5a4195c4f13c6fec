/*
 * Shows the photos bundled as app assets in a swipeable pager, with menu actions to show or hide
 * captions, share the current photo, and set it as wallpaper. The photo list comes from a
 * string-array resource: the pager adapter builds one viewer fragment per entry and keeps weak
 * references to live fragments by position, so that caption changes can reach pages already on
 * screen. Setting a wallpaper first checks write-storage permission, possibly through an
 * asynchronous request answered in onRequestPermissionsResult. It then either streams the asset
 * straight into WallpaperManager or copies it to public Pictures storage, registers it with
 * MediaStore and opens an attach-data chooser. A pending flag set before a direct set lets the
 * registered broadcast receiver confirm success when the system reports a wallpaper change, and
 * caption visibility survives recreation through the saved-instance bundle.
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
import android.support.v7.app.AlertDialog;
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

import landator.front.doors.ads.AdConfig;

/**
 * Implements the pager's page-change listener itself, so that pages sliding into view get the
 * current caption state applied.
 */
public class Gallery84477_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    Gallery84477_Content.PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int pendingPosition = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent
     * instead of the first photo.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu items, the
     * context-menu entry and all of applyAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * One receiver per activity instance; it is registered in onCreate and unregistered in
     * onDestroy, and those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new Gallery84477_Content.WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared either on
     * IOException or by the receiver after its toast. The chooser path never sets it, so no
     * success toast follows a chooser-based set.
     */
    private boolean wallpaperPending = false;
    /**
     * Relies on field order: captionsDefault is declared and initialised above, so this copies
     * true. Moving this line above it would copy the default false instead.
     */
    private boolean captionState = this.captionsDefault;
    /**
     * Set to 2 in setWallpaper and used by the rationale dialog's request; it must match case 2 in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Fetched in onCreate and handed to every fragment the adapter creates in getItem.
     */
    private ImageLoader imageLoader = null;

    private Uri copyPhotoToStorage(int position, boolean isWallpaper) {
        // Get the name of asset file in assets folder
        String assetFilePath = this.getPhotoPath(position);
        String fileName = "";
        String fileExt = "";
        Uri photoUri = null;
        File photoFile = null;

        // An empty path is what getPhotoPath returns for an out-of-range index or a blank array
        // entry.
        if (assetFilePath != "") {
            Uri assetUri = Uri.parse(assetFilePath);
            if (assetUri != null) {

                // Parse file name and extension from asset file path
                fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot: "door.jpg" gives ".jpg"; "door" gives none.
                fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));

                // A wallpaper is always stored as wallpaper.xxx
                if (isWallpaper) {
                    // An asset path with no last segment gets the fixed name wallpaper.jpg.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileExt = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                // If file name not is available to read, make simple one
                // e.g. image.jpg
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    }
                }

                // Make path to photo storage
                // Public pictures directory is available from API level 8
                File photoStorageDir = null;
                // From API level 8, the platform's shared Pictures directory is used; older
                // versions build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Front Doors");
                }
                // Previous way
                else {
                    String packageBasePath = Environment.getExternalStorageDirectory() +
                        File.separator + "Pictures" + File.separator + "Front Doors";
                    photoStorageDir = new File(packageBasePath);
                }

                // Create the storage directory if it does not exist
                if (!photoStorageDir.exists()) {
                    // mkdirs also creates any missing parent directories of the target folder.
                    photoStorageDir.mkdirs();
                }

                // Get path string of storage directory
                String photoStoragePath = photoStorageDir.getAbsolutePath();

                // Get unique file name for storage in photo directory
                String uniqueFileUriStr = null;
                if (photoStoragePath != null) {
                    // Picks the first free name in the folder, so earlier copies are never
                    // overwritten.
                    uniqueFileUriStr =
                        uniqueFileUri(photoStoragePath, fileName, fileExt);
                }

                // Make the storage file
                if (uniqueFileUriStr != null) {
                    photoUri = Uri.parse(uniqueFileUriStr);
                    if (photoUri != null) {
                        photoFile = new File(photoUri.getPath());
                    }
                }

                // Copy the asset file to storage
                if (photoFile != null) {
                    // Copy the photo to storage
                    AssetManager assetManager = this.getResources().getAssets();
                    // The media scan broadcast is sent only after the copy completes, so the
                    // gallery indexes the finished file. On IOException the stack trace is printed,
                    // the failed copy is deleted and reported, and photoUri is still returned.
                    try {
                        // AssetManager.openFd only works for assets stored uncompressed in the
                        // package; otherwise it throws, and that exception lands in the catch
                        // below.
                        AssetFileDescriptor afd = assetManager.openFd(assetFilePath);
                        copyAssetToFile(afd, photoFile);
                        // Scan file to refresh gallery
                        Intent mediaScanIntent =
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException exc) {
                        exc.printStackTrace();
                        // Removes the partially written file so that a failed copy leaves nothing
                        // behind in the gallery folder.
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }



            }
        }

        return photoUri;

    }

    private static String uniqueFileUri(String path, String baseName, String ext) {
        String fileName = (baseName + ext);
        int fileCounter = 0;
        File file = new File(path, fileName);

        // Look for unique file name if the original one exists
        while (file.exists()) {
            fileCounter++;
            fileName = baseName + fileCounter + ext;
            file = new File(path, fileName);
        }

        // Return the unique URI for file storage
        String uriStr = "file://" + path + File.separator + fileName;
        return uriStr;
    }

    /**
     * Entry point for both wallpaper menu actions. If write-storage permission is already granted,
     * the current page goes straight to applyAsWallpaper. Otherwise a permission request is made,
     * preceded by an explanatory dialog when the platform asks for one, and the work resumes later
     * in onRequestPermissionsResult.
     */
    private void setWallpaper() {
        permissionRequestCode = 2;
        int writeStoragePermission = ContextCompat.checkSelfPermission(
            this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                // Both dialog buttons share this listener. Only the positive button starts the
                // request; cancel just dismisses the dialog, and no wallpaper is set.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(
                        DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84477_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(Gallery84477_Content.this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(android.R.string.cancel, listener)
                    .create()
                    .show();
            } else {
                // The literal 2 is the same request code that permissionRequestCode holds and that
                // onRequestPermissionsResult handles.
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
            }
        } else {
            this.applyAsWallpaper(this.photoPager.getCurrentItem());
        }
    }

    /**
     * Applies caption visibility to the fragment at a pager position. Positions outside the
     * adapter range are ignored, which covers the position + 1 passed from onPageScrolled on the
     * last page: with 10 photos, position 9 passes 10, which is skipped. instantiateItem returns
     * the fragment already held for that position or creates one through getItem.
     */
    private void updatePageState(int position, boolean captionsEnabled, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsEnabled, animate);
            }

        }
    }

    /**
     * Copies the asset into destFile in 8 KB chunks until read returns -1. IOException is rethrown
     * to the caller, which deletes the partial file. Both streams are closed in the finally block,
     * the input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            for (int n = 0; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
        } catch (IOException exc) {
            exc.printStackTrace();
            throw exc;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException exc) {
                exc.printStackTrace();
                throw exc;
            }
        }
    }

    /**
     * Builds a send intent wrapped in a share chooser for the photo at the index, or returns null
     * when sharing is off or the index has no photo. The stream Uri points at the app's
     * FileAssetProvider authority followed by the asset path, so receiving apps read the photo
     * through a content provider. The declared type is image/jpeg for every photo.
     */
    private Intent createShareIntent(int selectedPhotoIndex) {
        Intent shareIntent = null;
        if(this.shareEnabled) {
            // Create photo share intent
            shareIntent = null;
            if(this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                // Add the URI to the Intent.
                String photoPathUri = this.getPhotoPath(selectedPhotoIndex);
                if (photoPathUri != "") {
                    shareIntent
                        .putExtra(
                            Intent.EXTRA_STREAM,
                            Uri.parse(
                                "content://landator.front.doors.provider.FileAssetProvider/" + photoPathUri));
                } else
                    shareIntent = null;
            }
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Maps a pager index to an asset-relative path, assetDir + "/" + the entry from the
     * photo_files array. Example: an entry "a.jpg" at index 0 gives assetDir/a.jpg. It returns ""
     * for a negative or too large index or a blank entry, and every caller checks for that.
     */
    private String getPhotoPath(int clickedPhotoIndex) {
        String uriStr="",
            assetDir = "Gallery84477/gallery_582020_182190_84477",
            photoFileName = "";
        Resources res = this.getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery84477_photo_files);
        if ((clickedPhotoIndex >= 0)&&(clickedPhotoIndex < photoFiles.length)&&
            !"".equals(photoFiles[clickedPhotoIndex])) {
            photoFileName = photoFiles[clickedPhotoIndex];
            uriStr = assetDir + "/" + photoFileName;
        }
        return uriStr;
    }

    /**
     * Sets the photo at the index as wallpaper by one of two routes. Below Gingerbread, unless the
     * helper prefers a chooser, the asset is streamed straight into WallpaperManager. Otherwise
     * the asset is copied to shared storage, looked up or inserted in MediaStore, and handed to an
     * app chooser through an attach-data intent.
     */
    private void applyAsWallpaper(int clickedPhotoIndex) {
        if(this.wallpaperEnabled) {
            // Set the wallpaper directly on older devices
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD &&
                !WallpaperHelper.prefersChooser()) {
                String uriStr = this.getPhotoPath(clickedPhotoIndex);
                if (uriStr != "") {
                    try {
                        // The flag is raised before setStream so that the wallpaper-changed
                        // broadcast, which arrives afterwards, finds it set and shows the success
                        // toast.
                        this.wallpaperPending = true;
                        // Read the photo from assets and set it as wallpaper
                        InputStream photoStream =
                            getResources().getAssets().open(uriStr);
                        WallpaperManager wpm =
                            WallpaperManager
                                .getInstance(Gallery84477_Content.this);
                        try {
                            wpm.setStream(photoStream);
                        } finally {
                            // The asset stream is closed even when setStream throws; that
                            // IOException still reaches the outer catch.
                            photoStream.close();
                        }

                        this.getActivityTitleForAnalytics();
                    } catch (java.io.IOException exc) {
                        this.wallpaperPending = false;
                        Toast.makeText(this,
                            R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // Otherwise let the user choose an app to set the photo
            else if(this.wallpaperEnabled) {
                File photoFile = null;
                String uriStr = this.getPhotoPath(clickedPhotoIndex);
                if(uriStr != "") {
                    // Copy photo asset to file storage
                    Uri photoUri =
                        this.copyPhotoToStorage(clickedPhotoIndex, this.wallpaperEnabled);

                    photoFile = new File(photoUri.getPath());

                    String filePath = photoFile.getAbsolutePath();
                    String[] projection = new String[] {
                        MediaStore.Images.Media._ID
                    };

                    // Looks for an existing MediaStore row whose DATA column equals the copied
                    // file's absolute path, so that repeated sets reuse the same gallery entry.
                    Cursor cursor =
                        this.getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);

                    // If existing photo is found, reuse its URI
                    Uri imageUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                        // The row id appended to the external images Uri gives the content Uri for
                        // that image.
                        imageUri =
                            Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    }
                    // Else insert info of newly created photo
                    else if (photoFile.exists()) {
                        // Only the file path is supplied; this inserts a new gallery row for a
                        // freshly copied file that the media scan has not yet indexed.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filePath);
                        imageUri =
                            getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Create and send Intent for photo attachment
                    if (imageUri != null) {
                        // ATTACH_DATA lets the user pick any app that can use an image, such as
                        // the system wallpaper setter. The extra "mimeType" repeats the type for
                        // receivers that read it from there, and the URI grants let the chosen app
                        // open the content Uri.
                        final Intent intent =
                            new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        final Intent chosenIntent =
                            Intent.createChooser(
                                intent,
                                getString(R.string.set_as_chooser_title));
                        chosenIntent
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        this.getActivityTitleForAnalytics();
                        try {
                            startActivity(chosenIntent);
                        } catch (ActivityNotFoundException exc) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(Gallery84477_Content.this);
                            } else {
                                // Fall back to setting the wallpaper directly
                                try {
                                    if (uriStr != "") {
                                        try {
                                            this.wallpaperPending = true;
                                            // Read the photo from assets and set it as wallpaper
                                            InputStream photoStream =
                                                getResources().getAssets().open(uriStr);
                                            WallpaperManager wpm =
                                                WallpaperManager
                                                    .getInstance(Gallery84477_Content.this);
                                            try {
                                                wpm.setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }

                                            this.getActivityTitleForAnalytics();
                                        } catch (java.io.IOException exc2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG)
                                                .show();
                                        }
                                    }
                                } catch (NullPointerException exc2) {
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84477_activity_title);
    }

    /**
     * captionState is restored before the adapter is attached because getItem reads it when
     * building each fragment. The receiver is registered here so that wallpaper-change broadcasts
     * can confirm a pending set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery84477_activity_title);
        // A saved bundle without the key yields true; a fresh start uses captionsDefault.
        this.captionState =
            (savedInstanceState != null)?
                savedInstanceState.getBoolean("CaptionState", true):
                this.captionsDefault;
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, wallpaperFilter);
        this.pagerAdapter = new Gallery84477_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.photoPager = this.findViewById(R.id.pager);
        Resources resources = this.getResources();
        // The margin is 16dp. At density 2.0 that is 32 pixels.
        this.photoPager.setPageMargin((int)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, resources.getDisplayMetrics()));
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);
        if(this.useIntentIndex) {
            Bundle params = this.getIntent().getExtras();
            int index = -1;
            if(params != null) {
                // -1 means no index was passed, so the pager stays on the first photo. A real
                // index is shown without a scroll animation.
                index = params.getInt("index_position", -1);
            }

            if(index != -1) {
                this.photoPager.setCurrentItem(index, false);
            }
        }
        // Content ad unit
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if(this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if(this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int clickedPhotoIndex = this.photoPager.getCurrentItem();
        if (clickedPhotoIndex != -1) {
            // Dispatches on group id, not item id, because every context entry is added with item
            // id 0. Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.setWallpaper();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    // create share intent
                    if (this.shareEnabled) {
                        Intent shareIntent =
                            this.createShareIntent(clickedPhotoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Content ad unit
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updatePageState(position, this.captionState, false);
        this.updatePageState(position + 1, this.captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.photoPager.scrollTarget = null;
        this.updatePageState(position, this.captionState, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if(!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add icon for share action
        if(this.shareEnabled ) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not stay registered after the
        // activity is gone.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.set_as_wallpaper:
                this.setWallpaper();
                return true;
            case R.id.share:
                // create share intent
                Intent shareIntent = this.createShareIntent(this.photoPager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            // Flips the state and animates the change on the visible page only. Other fragments
            // still held through the adapter's weak references switch without animation, and pages
            // created later pick up the new state from captionState in getItem.
            case R.id.captions:
                this.captionState = !this.captionState;
                int currentPosition = this.photoPager.getCurrentItem();
                this.updatePageState(currentPosition, this.captionState, true);
                for(int i = 0; i < this.pagerAdapter.getCount(); ++i) {
                    WeakReference fragRef = this.pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
                    PhotoViewerFragment fragment =
                        fragRef != null ? (PhotoViewerFragment)fragRef.get() : null;
                    if(i != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(this.captionState, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 2:
                // Only one permission is requested, so only the first result is checked. A denial
                // does nothing further.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.applyAsWallpaper(this.photoPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            this.captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null) {
            // Saved under the key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", this.captionState);
        }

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
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Reacts to system wallpaper-changed broadcasts but toasts only when this activity set the
     * wallpaper directly. Clearing the flag keeps each set to one toast and ignores changes made
     * elsewhere.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if(Gallery84477_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84477_Content.this.wallpaperPending = false;
            }

        }
    }

    /**
     * Creates a viewer fragment per photo and tracks live fragments by position in fragmentRefs.
     * The references are weak, so the map does not keep destroyed fragments in memory, and the
     * captions toggle can reach every page still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference fragRef = this.fragmentRefs.get(Integer.valueOf(position));
            if(fragRef != null) {
                fragRef.clear();
            }

        }

        @Override
        public final int getCount() {
            Resources resources = Gallery84477_Content.this.getResources();
            return resources.getStringArray(R.array.Gallery84477_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery84477_Content.this.getResources();
            String[] photoFiles = null;
            String[] photoTitles = null;
            String[] photoCaptions = null;
            if(resources != null) {
                photoFiles = resources.getStringArray(R.array.Gallery84477_photo_files);
                photoTitles = resources.getStringArray(R.array.Gallery84477_photo_titles);
                photoCaptions = resources.getStringArray(R.array.Gallery84477_photo_captions);
                if(photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance("Gallery84477/gallery_582020_182190_84477" + "/" + photoFiles[position], photoTitles[position], photoCaptions[position],
                        Gallery84477_Content.this.captionState, Gallery84477_Content.this.imageLoader);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if(result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                WeakReference fragRef = this.fragmentRefs.get(Integer.valueOf(position));
                if(fragRef != null) {
                    fragRef.clear();
                }

                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }
}
