/*
 * Shows a swipeable pager of photos bundled as assets, and offers caption toggling, sharing and
 * setting a photo as the wallpaper. Each page's file name, title and caption come from three
 * parallel string-array resources. The inner adapter turns these into PhotoViewerFragment pages
 * and keeps weak references to them, so the activity can push the shared captionsVisible flag to
 * live pages. The wallpaper flow runs from checkStoragePermission to setAsWallpaper. That method
 * copies the asset to public storage, registers it with MediaStore and sends an ATTACH_DATA
 * chooser, or writes the asset straight to WallpaperManager. A receiver registered in onCreate and
 * unregistered in onDestroy confirms direct wallpaper changes through the wallpaperPending flag.
 */
package landator.front.doors;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery84476_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Reacts to every ACTION_WALLPAPER_CHANGED broadcast, but shows the success toast only while
     * wallpaperPending is set. Clearing the flag afterwards keeps later wallpaper changes from
     * other sources from producing the toast.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery84476_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84476_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Pages are indexed by position into the photo_files, photo_titles and photo_captions arrays.
     * The weak references let the activity reach pages that are still alive without keeping
     * destroyed fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position. destroyItem clears the reference but keeps the key, so a lookup
         * can return a reference whose get() is null, and callers must check for that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentRefs = new HashMap();
        }

        /**
         * getCount uses the length of photo_files, so the titles and captions arrays need at least
         * as many entries. A shorter array makes this index throw at that position. When resources
         * are unavailable, null is returned.
         */
        public final Fragment getItem(int position) {
            Fragment fragment = null;
            Resources res = Gallery84476_Content.this.getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery84476_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery84476_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery84476_photo_captions);
                if (!(photoFiles == null || photoTitles == null || photoCaptions == null)) {
                    // The current captionsVisible is read at creation time, so a page built after
                    // a caption toggle starts in the toggled state without being in fragmentRefs.
                    // The imageLoader is the instance assigned in onCreate.
                    fragment = PhotoViewerFragment.newInstance("Gallery84476/gallery_582020_182190_84476/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery84476_Content.this.captionsVisible, Gallery84476_Content.this.imageLoader);
                }
            }
            return fragment;
        }

        /**
         * The array is re-read from resources on every call, and this method is called in loops by
         * onOptionsItemSelected and updateFragmentCaptions.
         */
        public final int getCount() {
            return Gallery84476_Content.this.getResources().getStringArray(R.array.Gallery84476_photo_files).length;
        }

        /**
         * super either returns the fragment already held for this position or creates one through
         * getItem. Either way the stored reference is replaced, so fragmentRefs always points at
         * the latest instance. The cast relies on getItem producing PhotoViewerFragment.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
                if (ref != null) {
                    ref.clear();
                }
                this.fragmentRefs.put(Integer.valueOf(position), new WeakReference(fragment));
            }
            return item;
        }

        /**
         * Clearing the reference here makes the caption loop in onOptionsItemSelected skip pages
         * that the pager has torn down.
         */
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragmentRefs.get(Integer.valueOf(position));
            if (ref != null) {
                ref.clear();
            }
        }
    }

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker;

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int pendingIndex;
    /**
     * When true, onCreate reads the starting page from the launching intent's extras.
     */
    private boolean readIndexFromExtras;
    /**
     * Fixed at construction. It hides the wallpaper options and context menu items, and
     * setAsWallpaper does nothing when it is false.
     */
    private boolean wallpaperEnabled;
    private boolean shareEnabled;
    /**
     * Both the initial caption state and whether the captions menu item is kept. When it is false,
     * the toggle is removed and captions stay in their initial state.
     */
    private boolean captionsDefault;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set true only just before a direct WallpaperManager write. It is cleared by the receiver on
     * success or by the IOException handler on failure.
     */
    private boolean wallpaperPending;
    /**
     * The caption state shared by all pages. It is saved and restored under the "CaptionState"
     * key.
     */
    private boolean captionsVisible;
    private ImageLoader imageLoader;
    /**
     * Always set to 2 before a request, matching the only case that onRequestPermissionsResult
     * handles.
     */
    private int permissionRequestCode;

    public Gallery84476_Content() {
        this.pendingIndex = -1;
        this.readIndexFromExtras = true;
        this.wallpaperEnabled = !WallpaperSupport.isDisabled();
        this.shareEnabled = true;
        this.captionsDefault = true;
        this.wallpaperPending = false;
        this.captionsVisible = this.captionsDefault;
        this.imageLoader = null;
    }

    static {
        parentChecker = new AndromoActivity.ParentReachabilityChecker();
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84476_activity_title);
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Forces the pinned variant of the two unpinned detail styles. For example, UnpinnedNoImage
     * becomes PinnedNoImage. Any other style from super is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        int baseStyle = super.getDetailOverridesResId();
        if (baseStyle == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (baseStyle == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return baseStyle;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        boolean showCaptions = true;
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery84476_activity_title);
        // On recreation the saved caption state wins. A fresh launch, or a bundle without the key,
        // starts with captions shown.
        if (savedInstanceState != null) {
            showCaptions = savedInstanceState.getBoolean("CaptionState", true);
        }
        this.captionsVisible = showCaptions;
        this.imageLoader = ImageLoader.getInstance(this);
        // Must stay paired with the unregisterReceiver call in onDestroy. Unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        registerReceiver(this.wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.photoPager = findViewById(R.id.pager);
        // The margin is 16dp converted to pixels, for example 32px at density 2.0.
        this.photoPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.setOnPageChangeListener(this);
        // "index_position" chooses the first page shown, with no scroll animation. A missing extra
        // or -1 leaves the pager on page 0. An index past the end is clamped by ViewPager.
        if (this.readIndexFromExtras) {
            Bundle passedBundle = getIntent().getExtras();
            int indexPosition = -1;
            if (passedBundle != null) {
                indexPosition = passedBundle.getInt("index_position", -1);
            }
            if (indexPosition != -1) {
                this.photoPager.setCurrentItem(indexPosition, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate, so it is released here once per activity
        // instance.
        unregisterReceiver(this.wallpaperReceiver);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    /**
     * This runs after onCreate. A null bundle leaves captionsVisible as it is. Otherwise the saved
     * value, defaulting to true, is applied again.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        boolean showCaptions = true;
        if (savedInstanceState != null) {
            if (!savedInstanceState.getBoolean("CaptionState", true)) {
                showCaptions = false;
            }
            this.captionsVisible = showCaptions;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Re-runs the same ad load as onCreate into the same container when a delayed load is
     * triggered.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Both items use item id 0, so onContextItemSelected tells them apart by group id only: 1 is
     * wallpaper and 3 is share.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Group 2 is consumed without any action. Groups 1 and 3 return true even when their feature
     * is disabled or no share intent could be built, and unknown groups go to super.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.photoPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        checkStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(currentItem);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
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

    /**
     * Drops the captions and wallpaper items from the inflated menu when those features are off.
     * Share is added in code in group 0 with id R.id.share, so onOptionsItemSelected matches it by
     * that id.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareIcon = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareIcon != null) {
                // SHOW_AS_ACTION_ALWAYS keeps share as a toolbar icon.
                shareIcon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareIcon.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Toggles the shared flag. The visible page is updated with isDirect true and every other
        // live page with false. Pages without a live fragment pick up the new value in getItem
        // when they are built.
        if (itemId == R.id.captions) {
            this.captionsVisible = !this.captionsVisible;
            int currentItem = this.photoPager.getCurrentItem();
            updateFragmentCaptions(currentItem, this.captionsVisible, true);
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                PhotoViewerFragment fragment = null;
                // Pages already destroyed have a cleared reference, and pages never built have no
                // entry, so both give a null fragment and are skipped.
                WeakReference<Fragment> ref = this.pagerAdapter.fragmentRefs.get(Integer.valueOf(i));
                if (ref != null) {
                    fragment = (PhotoViewerFragment) ref.get();
                }
                if (!(i == currentItem || fragment == null)) {
                    fragment.setCaptionsVisible(this.captionsVisible, false);
                }
            }
        } else if (itemId == R.id.share) {
            Intent shareIntent = createShareIntent(this.photoPager.getCurrentItem());
            if (shareIntent != null) startActivity(shareIntent);
        } else if (itemId == R.id.set_as_wallpaper) {
            checkStoragePermission();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Page change callbacks of the pager
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe, both the page on the left and the one coming in from the right get the
     * current caption state. For position 4 of 5 pages, position 5 is out of range and ignored by
     * updateFragmentCaptions.
     */
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        updateFragmentCaptions(position, this.captionsVisible, false);
        updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    /**
     * Clears the pager's scrollTarget once a page settles, then applies the caption state to the
     * selected page.
     */
    public void onPageSelected(int position) {
        this.photoPager.scrollTarget = null;
        updateFragmentCaptions(position, this.captionsVisible, false);
    }

    /**
     * Positions outside 0 to count-1 are ignored. instantiateItem returns the existing fragment
     * from the FragmentManager or builds one, and as a side effect it also refreshes the weak
     * reference for that position.
     */
    private void updateFragmentCaptions(int position, boolean toShow, boolean isDirect) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.photoPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(toShow, isDirect);
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg and wraps it in a chooser. Its stream is a
     * content URI formed from the provider authority plus the asset path. Null is returned when
     * sharing is off or the position has no file.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent shareIntent = null;
            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String fileAssetPath = getPhotoAssetPath(position);
                if (fileAssetPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + fileAssetPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Returns "" for a position outside the array or an empty entry, and callers test for ""
     * before using the path. For example, file "a.jpg" at position 0 gives the gallery prefix
     * followed by "/a.jpg".
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84476_photo_files);
        return (position < 0 || position >= photoFiles.length || "".equals(photoFiles[position])) ? "" : "Gallery84476/gallery_582020_182190_84476/" + photoFiles[position];
    }

    private Uri exportPhotoToFile(int position, boolean withUniqueName) {
        String photoAssetPath = getPhotoAssetPath(position);
        Uri result = null;
        if (photoAssetPath != "") {
            Uri assetUrl = Uri.parse(photoAssetPath);
            File targetFile = null;
            if (assetUrl != null) {
                String assetFilename = assetUrl.getLastPathSegment();
                // The extension keeps its dot and is cut from the last one, so "a.b.jpg" gives
                // ".jpg". A name without a dot has no extension.
                String fileExtension = assetFilename.lastIndexOf(".") < 0 ? "" : assetFilename.substring(assetFilename.lastIndexOf("."));
                if (withUniqueName) {
                    if (assetFilename == null || "".equals(assetFilename)) {
                        assetFilename = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = assetFilename.lastIndexOf(".") < 0 ? "" : assetFilename.substring(assetFilename.lastIndexOf("."));
                        assetFilename = "wallpaper";
                    }
                } else if (assetFilename == null || "".equals(assetFilename)) {
                    assetFilename = "image";
                    fileExtension = ".jpg";
                }
                // From FROYO on, the public Pictures directory comes from the platform API.
                // Earlier releases build the same path by hand under external storage.
                File destinationDirectory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors");
                if (!destinationDirectory.exists()) {
                    destinationDirectory.mkdirs();
                }
                String fileUrl = destinationDirectory.getAbsolutePath();
                if (fileUrl != null) {
                    fileUrl = uniqueFileUrl(fileUrl, assetFilename, fileExtension);
                }
                if (fileUrl != null) {
                    result = Uri.parse(fileUrl);
                    if (result != null) {
                        targetFile = new File(result.getPath());
                    }
                }
                // After a successful copy, the media scanner broadcast makes the new file show up
                // in gallery apps.
                if (targetFile != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), targetFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (IOException e) {
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUrl(String directory, String name, String extension) {
        String filename = name + extension;
        File file = new File(directory, filename);
        int index = 0;
        while (file.exists()) {
            index++;
            filename = name + index + extension;
            file = new File(directory, filename);
        }
        return "file://" + directory + File.separator + filename;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Both streams are closed in the finally
     * block, and any IOException is printed and rethrown, so exportPhotoToFile can delete the
     * target and show its toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            while (true) {
                int nread = inputStream.read(buffer);
                if (nread == -1) {
                    break;
                }
                outputStream.write(buffer, 0, nread);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ex2) {
                ex2.printStackTrace();
                throw ex2;
            }
        }
    }

    /**
     * Takes one of three paths. If the permission is already held, the wallpaper is set at once.
     * If a rationale is due, a dialog explains the request and OK asks for the permission.
     * Otherwise the permission is requested directly. Both requests report back to
     * onRequestPermissionsResult with code 2.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        // With the permission already held, the wallpaper is set at once,
        // with no request round-trip.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(getString(R.string.file_save_permission_request)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84476_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84476_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel delivers BUTTON_NEGATIVE, so this switch reaches default and no
                    // request is made.
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery84476_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84476_Content.this.permissionRequestCode);
                                return;
                            default:
                                return;
                        }
                    }
                }).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            setAsWallpaper(this.photoPager.getCurrentItem());
        }
    }

    /**
     * Runs the chooser path on GINGERBREAD and later, or whenever WallpaperHelper prefers a
     * chooser. That path exports the photo, finds or creates a MediaStore row for it and offers an
     * ATTACH_DATA "set as" chooser. Older releases write the asset stream straight to
     * WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                if (this.wallpaperEnabled) {
                    String photoAssetPath = getPhotoAssetPath(position);
                    if (photoAssetPath != "") {
                        Intent setAsIntent;
                        Uri imageUrl = null;
                        Uri exportedFileUrl = exportPhotoToFile(position, this.wallpaperEnabled);
                        File exportedFile = new File(exportedFileUrl.getPath());
                        String absolutePath = exportedFile.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        String[] projection = new String[]{"_id"};
                        String selection = "_data=? ";
                        String[] selectionArgs = new String[]{absolutePath};
                        // Looks up an existing MediaStore row whose _data matches the exported
                        // path, so the same row is reused. For example, id 42 gives
                        // EXTERNAL_CONTENT_URI/42.
                        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex("_id"));
                            imageUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (exportedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put("_data", absolutePath);
                            imageUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (imageUrl != null) {
                            setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(imageUrl, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            // The two flags grant the receiving app read and write access to
                            // imageUrl.
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            setAsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // With no app able to handle ATTACH_DATA, the helper's fallback is
                                // shown if it has one. Otherwise the asset is written directly to
                                // WallpaperManager, the same way the pre-GINGERBREAD branch does.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                // No chooser target: set the wallpaper directly
                                try {
                                    if (photoAssetPath != "") {
                                        try {
                                            // The flag is raised before setStream, so the
                                            // ACTION_WALLPAPER_CHANGED broadcast caused by this
                                            // write produces the success toast. It is lowered
                                            // again if opening or writing fails.
                                            this.wallpaperPending = true;
                                            InputStream photoStream = getResources().getAssets().open(photoAssetPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e2) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e3) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            } else {
                String photoAssetPath = getPhotoAssetPath(position);
                if (photoAssetPath != "") {
                    try {
                        // As in the fallback above, the pending flag must be set before the write,
                        // so the receiver can tell that this wallpaper change came from here.
                        this.wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoAssetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Only request code 2 is handled here. If the first result is granted, the wallpaper is set
     * from the page that is current when the result arrives. A denial or an empty result does
     * nothing, and other codes go to super.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.photoPager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }
}
