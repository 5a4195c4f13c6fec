/*
 * Shows a set of bundled asset photos in a swipeable pager, one fragment per entry of the
 * photo-file string array, and lets the user share the current photo, set it as wallpaper or
 * toggle captions. onCreate builds the adapter and pager and jumps to the index passed by the
 * launching intent. Page-change callbacks and the captions menu item push the shared
 * captionsVisible flag to the fragments, which the adapter tracks through weak references. Setting
 * a wallpaper first checks the storage-write permission, then either streams the asset straight to
 * WallpaperManager or copies it to the public Pictures folder, registers it with the media store
 * and offers a "set as" chooser. wallpaperPending links a direct set to WallpaperChangeReceiver,
 * and the captions flag survives recreation under the "CaptionState" key.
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

import landator.front.doors.ads.AdConfig;

public class Gallery84480_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * passes it the "material" key.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker =
            new AndromoActivity.ParentReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastIndex;
    /**
     * Set to 2 before a wallpaper permission check and used by the rationale dialog's request;
     * onRequestPermissionsResult matches the same value 2.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
     */
    private boolean readIndexFromExtras;
    /**
     * Fixed at construction from WallpaperSupport.isDisabled(); when false the wallpaper menu
     * items are removed and setAsWallpaper returns at once.
     */
    private boolean canSetWallpaper;
    private boolean canShare;
    /**
     * Gives the starting caption state and decides whether the captions menu item is kept.
     */
    private boolean captionsEnabledDefault;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only listens while the activity
     * exists.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * True only between the start of a direct WallpaperManager set and either its failure or the
     * next wallpaper-changed broadcast.
     */
    private boolean wallpaperPending;
    private boolean captionsVisible;
    /**
     * Null until onCreate; getItem hands it to every fragment it creates, so the adapter must not
     * build pages before onCreate sets it.
     */
    private ImageLoader imageLoader;

    public Gallery84480_Content ( ) {
        super();
        this.lastIndex = -1;
        this.readIndexFromExtras = true;
        this.canSetWallpaper = !WallpaperSupport.isDisabled();
        this.canShare = true;
        this.captionsEnabledDefault = true;
        this.wallpaperReceiver = new WallpaperChangeReceiver();
        this.wallpaperPending = false;
        // Starts at the default; onCreate replaces it with the saved value when a state bundle
        // exists.
        this.captionsVisible = this.captionsEnabledDefault;
        this.imageLoader = null;
    }

    private Uri exportPhotoToPictures (int position, boolean shouldSetToWallpaper) {
        String assetPath = this.getPhotoAssetPath(position);
        File file = null;
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot and takes only the last suffix: "a.tar.gz" gives
                // ".gz", and a name with no dot gives "".
                String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports are always named "wallpaper" with the asset's extension, if any.
                // Repeated exports of "x.png" give wallpaper.png, then wallpaper1.png, and so on.
                if (shouldSetToWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (fileName == null || "".equals(fileName)) {
                    fileName = "image";
                    extension = ".jpg";
                }
                // From API 8 the platform's public Pictures directory is used; older versions
                // build the same Pictures path under the external storage root. Both end in the
                // same app subfolder.
                File directory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors");
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String targetPath = directory.getAbsolutePath();
                if (targetPath != null) {
                    targetPath = Gallery84480_Content.uniqueFileUri(targetPath, fileName, extension);
                }
                Uri fileUri;
                if (targetPath != null) {
                    fileUri = Uri.parse(targetPath);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file == null) return fileUri;
                try {
                    // openFd needs the asset to be stored uncompressed in the package; otherwise
                    // it throws an IOException, which goes to the catch below.
                    Gallery84480_Content.copyStream(this.getResources().getAssets().openFd(assetPath), file);
                    // The scan broadcast lets the media store list the new file, which
                    // setAsWallpaper then looks up by path; the scan runs asynchronously.
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    return fileUri;
                }
                catch (IOException e) {
                    e.printStackTrace();
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return fileUri;
                }
            }
        }
        return null;
    }

    private static String uniqueFileUri (String directory, String baseName, String extension) {
        int counter = 0;
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        while (file.exists()) {
            ++counter;
            fileName = baseName + counter + extension;
            file = new File(directory, fileName);
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Shared by the options and context menus. If the permission is missing, it either shows a
     * rationale dialog whose OK button requests it, or requests it directly. Either way the answer
     * arrives in onRequestPermissionsResult under code 2, which then sets the current item as
     * wallpaper.
     */
    private void checkPermissionThenSetWallpaper () {
        this.permissionRequestCode = 2;
        // With the permission already held, the wallpaper is set at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Only the positive button asks for the permission.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery84480_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84480_Content.this.permissionRequestCode);
                    }
                };
                // Both buttons share one listener; cancel just dismisses the dialog, so no request
                // is made and nothing is set.
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        this.setAsWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Positions outside 0..count-1 are ignored, which lets onPageScrolled pass position+1 while on
     * the last page. instantiateItem returns the fragment already held for that position, or
     * creates one through getItem, and records it in the adapter's weak map.
     */
    private void updateFragmentCaptions (int position, boolean visible, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
            return;
        }
    }

    /**
     * Copies the asset in 8192-byte chunks until read returns -1, then closes input and output in
     * the finally block. An IOException is printed and rethrown so the caller can delete the
     * partial file and report failure.
     */
    private static void copyStream (AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns null when sharing is off or the position has no asset. Otherwise it wraps an
     * ACTION_SEND intent, typed image/jpeg, in a chooser; the stream extra is a content URI made
     * by appending the asset path to the provider authority.
     */
    private Intent createShareIntent (int position) {
        Intent intent = null;
        if (!this.canShare) return null;
        if (this.canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + assetPath));
            } else {
                intent = null;
            }
        }
        if (intent == null) return null;
        return Intent.createChooser(intent, this.getString(R.string.share_using));
    }

    /**
     * Reads the same array the adapter uses and prefixes each entry with the gallery's asset
     * folder; an out-of-range position or a blank entry yields "", which every caller checks for.
     * Example: entry "a.jpg" at position 0 gives "Gallery84480/gallery_582020_182190_84480/a.jpg".
     */
    private String getPhotoAssetPath (int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery84480_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) return "Gallery84480/" + "gallery_582020_182190_84480/" + photoFiles[position];
        return "";
    }

    /**
     * Uses one of two strategies. Below Gingerbread, when WallpaperHelper does not prefer a
     * chooser, the asset is streamed straight into WallpaperManager. Otherwise the photo is
     * exported to Pictures, its media-store row is found or inserted, and an ATTACH_DATA chooser
     * is launched. If no app handles that chooser, the WallpaperHelper fallback or a direct stream
     * set is used instead.
     */
    private void setAsWallpaper (int position) {
        if (!this.canSetWallpaper) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
            String assetPath = this.getPhotoAssetPath(position);
            if (assetPath == "") return;
            try {
                // The flag is raised before setStream so that the wallpaper-changed broadcast this
                // triggers reaches the receiver as a success.
                this.wallpaperPending = true;
                InputStream stream = this.getResources().getAssets().open(assetPath);
                try {
                    WallpaperManager.getInstance(this).setStream(stream);
                } finally {
                    // The finally block closes the asset stream even when setStream throws.
                    stream.close();
                }
                this.getActivityTitleForAnalytics();
                return;
            }
            catch (IOException e) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
        }
        if (!this.canSetWallpaper) return;
        String assetPath = this.getPhotoAssetPath(position);
        if (assetPath == "") return;
        Uri exportedUri = this.exportPhotoToPictures(position, this.canSetWallpaper);
        File file = new File(exportedUri.getPath());
        String absolutePath = file.getAbsolutePath();
        // Looks up the exported file by its absolute path in the _data column. The scanner
        // broadcast is asynchronous, so the row may not exist yet.
        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
        Uri imageUri;
        if (cursor != null && cursor.moveToFirst()) {
            int imageId = cursor.getInt(cursor.getColumnIndex("_id"));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
        } else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("_data", absolutePath);
            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            imageUri = null;
        }
        if (cursor != null) cursor.close();
        // Without a media-store URI no chooser is offered and nothing happens.
        if (imageUri == null) return;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // The read and write grants let the receiving app open the image URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
        // NEW_TASK starts the chooser in a task of its own.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getActivityTitleForAnalytics();
        try {
            this.startActivity(chooser);
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // When WallpaperHelper reports a fallback, showFallback handles the request and the
            // direct set below is skipped.
            if (WallpaperHelper.hasFallback()) {
                WallpaperHelper.showFallback(this);
                return;
            }
            // No app handles "set as", so set the wallpaper directly.
            try {
                if (assetPath == "") return;
                try {
                    this.wallpaperPending = true;
                    InputStream stream = this.getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                        stream.close();
                    }
                    this.getActivityTitleForAnalytics();
                    return;
                }
                catch (IOException e) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            catch (NullPointerException nullPointerException) {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    // Refreshes the captions of the pages being scrolled.
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the page on the left of the scroll and position+1 the page coming into view;
        // both get the current flag without animation.
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // A settled selection clears the pager's scrollTarget before the selected page's captions
        // are refreshed.
        this.pager.scrollTarget = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery84480_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the unpinned detail styles to their pinned counterparts and returns any other style
     * unchanged. Example: UnpinnedNoImage becomes PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId != R.style.DetailOverrides_UnpinnedNoImage) return resId;
        return R.style.DetailOverrides_PinnedNoImage;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Read from the activity_000_classes resource array.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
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
     * Dispatches on the group ids given in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
     * Group 2 is consumed without action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            default: {
                return super.onContextItemSelected(menuItem);
            }
            case 3: {
                if (!this.canShare) return true;
                Intent shareIntent = this.createShareIntent(currentItem);
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
            }
            case 2: {
                return true;
            }
            // Group 1 has no body, so control leaves the switch and reaches the wallpaper code
            // below.
            case 1: 
        }
        if (!this.canSetWallpaper) return true;
        this.checkPermissionThenSetWallpaper();
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery84480_activity_title);
        // With saved state, a bundle lacking the key falls back to true rather than to the default
        // field.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsEnabledDefault;
        // The loader and the caption flag must be ready before setAdapter below, because getItem
        // passes both to each new fragment.
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregister call in onDestroy.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = this.findViewById(R.id.pager);
        // The margin is 16 dp. At density 2.0 that is 32 px.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin((int)margin);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        if (this.readIndexFromExtras) {
            int index = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                // smoothScroll false jumps straight to the page; -1 means the intent carried no
                // index.
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the values onContextItemSelected switches on.
        if (this.canSetWallpaper) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (!this.canShare) return;
        contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu loses the captions item when captions start disabled, and the
        // wallpaper item when wallpapers are not supported.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        MenuItem shareItem;
        // SHOW_AS_ACTION_ALWAYS keeps share as a toolbar icon.
        if (this.canShare && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad () {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; the receiver is tied to this activity's lifetime.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default: {
                return super.onOptionsItemSelected(menuItem);
            }
            case R.id.share: {
                Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) this.startActivity(shareIntent);
                return true;
            }
            case R.id.set_as_wallpaper: {
                this.checkPermissionThenSetWallpaper();
                return true;
            }
            // The flag is flipped, and the current page is updated with animation while other live
            // pages are updated at once through the adapter's weak map. Pages whose fragment has
            // been collected, or that do not exist yet, pick up the new flag when getItem
            // recreates them.
            case R.id.captions: {
                this.captionsVisible ^= true;
                int currentItem = this.pager.getCurrentItem();
                this.updateFragmentCaptions(currentItem, this.captionsVisible, true);
                for (int index = 0; index < this.pagerAdapter.getCount(); index++) {
                    WeakReference<Fragment> reference = this.pagerAdapter.fragments.get(index);
                    PhotoViewerFragment photoViewerFragment = reference != null ? (PhotoViewerFragment)reference.get() : null;
                    if (index != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Only the first result is checked, since a single permission is requested; a denial
            // or an empty result leaves the wallpaper unchanged.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pager.getCurrentItem());
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // The caption state is restored before super so it is current when restored views are
            // rebuilt.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle == null) return;
        // Saved under the same key that onCreate and onRestoreInstanceState read.
        bundle.putBoolean("CaptionState", this.captionsVisible);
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
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Reacts to every wallpaper-changed broadcast but shows the success toast only while a direct
     * set from this activity is pending, then clears the flag so later changes are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!Gallery84480_Content.this.wallpaperPending) return;
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery84480_Content.this.wallpaperPending = false;
        }
    }

    /**
     * Builds one PhotoViewerFragment per photo entry and keeps a map from position to a weak
     * reference to the last fragment instantiated there. The references are weak so the map does
     * not keep destroyed fragments alive; the captions toggle reads them to reach pages that are
     * off screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new HashMap<>();
        }

        @Override
        public final void destroyItem (ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // The map entry stays after destroyItem; only its reference is cleared, so readers see
            // null for that page.
            WeakReference<Fragment> reference = this.fragments.get(position);
            if (reference == null) {
                return;
            }
            reference.clear();
        }

        @Override
        public final int getCount() {
            // Re-reads the array on each call, so the count always equals the number of photo-file
            // entries.
            return Gallery84480_Content.this.getResources().getStringArray(R.array.Gallery84480_photo_files).length;
        }

        @Override
        public final Fragment getItem (int position) {
            // Titles and captions are indexed by the same position as files, so both arrays need
            // at least as many entries as the file array; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            Resources resources = Gallery84480_Content.this.getResources();
            if (resources == null) return null;
            String[] photoFiles = resources.getStringArray(R.array.Gallery84480_photo_files);
            String[] photoTitles = resources.getStringArray(R.array.Gallery84480_photo_titles);
            String[] photoCaptions = resources.getStringArray(R.array.Gallery84480_photo_captions);
            if (photoFiles == null) return null;
            if (photoTitles == null) return null;
            if (photoCaptions == null) return null;
            // Each fragment starts with the activity's current caption flag, so pages created
            // after a toggle already match it.
            return PhotoViewerFragment.newInstance("Gallery84480/gallery_582020_182190_84480/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84480_Content.this.captionsVisible, Gallery84480_Content.this.imageLoader);
        }

        @Override
        public final Object instantiateItem (ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item == null) return item;
            PhotoViewerFragment fragment = (PhotoViewerFragment)item;
            // Any earlier reference for this position is cleared and replaced, so the map always
            // points at the fragment the pager is showing there.
            WeakReference<Fragment> weakReference = this.fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
            this.fragments.put(position, new WeakReference<Fragment>(fragment));
            return item;
        }
    }

}
