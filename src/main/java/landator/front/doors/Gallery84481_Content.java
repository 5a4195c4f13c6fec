/*
 * Shows a swipeable pager of photos bundled as app assets, with one PhotoViewerFragment per page
 * built by PhotoPagerAdapter from three parallel string arrays of files, titles and captions. The
 * options menu and the context menu lead to sharing, to toggling captions or to setting the
 * wallpaper. Setting the wallpaper first passes a storage-permission check. It then either streams
 * the asset straight into WallpaperManager, or copies it to the public Pictures folder, registers
 * it in MediaStore and offers a "Set as" chooser. The caption flag is shared by the activity, the
 * adapter and every live fragment, and it is kept across recreation in the saved-instance bundle.
 * wallpaperPending links a direct wallpaper write to WallpaperSetReceiver, which is registered in
 * onCreate and unregistered in onDestroy.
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import landator.front.doors.ads.AdConfig;

/**
 * Listens to its own pager so that caption state is pushed to pages as they scroll into view or
 * get selected.
 */
public class Gallery84481_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static final String ACTIVITY_TYPE = "Photo";
    PhotoPagerAdapter adapter;
    PhotoViewPager pager;
    private ImageLoader imageLoader = null;
    /**
     * Read once when the activity is constructed; it gates both menus and all of setWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Starts equal to captionsEnabled and is flipped by the captions menu item. getItem reads it
     * when a page is created, so new pages match the current toggle.
     */
    private boolean captionsVisible = captionsEnabled;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct stream write to WallpaperManager and cleared on failure or when the
     * receiver shows its success toast.
     */
    private boolean wallpaperPending = false;
    private static final String CAPTION_STATE_KEY = "CaptionState";
    int pendingIndex = -1;
    /**
     * Holds 2, the same code that the direct request and onRequestPermissionsResult use; the
     * rationale dialog reads it when it asks for the permission.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the page named by the index_position extra.
     */
    private boolean restorePosition = true;

    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84481_activity_title);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart and returns any other style
     * unchanged. For example, DetailOverrides_UnpinnedNoImage becomes
     * DetailOverrides_PinnedNoImage.
     */
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery84481_activity_title);
        // On recreation the flag comes from the bundle, and is true if the key is absent; on a
        // fresh start it follows captionsEnabled.
        this.captionsVisible = bundle != null ? bundle.getBoolean(CAPTION_STATE_KEY, true) : this.captionsEnabled;
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Has to stay paired with the unregisterReceiver call in onDestroy, or the receiver
        // outlives the activity.
        registerReceiver(this.wallpaperReceiver, intentFilter);
        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = findViewById(R.id.pager);
        // The gap between pages is 16dp, e.g. 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.adapter);
        this.pager.setOnPageChangeListener(this);
        if (this.restorePosition) {
            Bundle extras = getIntent().getExtras();
            // A missing extra gives -1, which leaves the pager on page 0. Passing false to
            // setCurrentItem jumps without a scroll animation.
            int index = extras != null ? extras.getInt("index_position", -1) : -1;
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Items for disabled features are removed from the inflated menu. Share is added in code under
     * R.id.share so that onOptionsItemSelected can route it like the inflated items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                // SHOW_AS_ACTION_ALWAYS keeps Share in the toolbar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Wallpaper always goes through the permission check first. Share does nothing when no intent
     * can be built, which happens when the current page has no file.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;
            case R.id.captions:
                // The current page is updated with animate true; other live pages get
                // false. Pages whose fragment was never tracked or has been collected are skipped
                // and pick up the state when recreated.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                updateFragment(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.adapter.getCount(); i++) {
                    Fragment fragment = null;
                    // The map is keyed by Integer, so i is autoboxed. Positions that were never
                    // instantiated give a null reference.
                    WeakReference<Fragment> reference = this.adapter.pageFragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && photoViewerFragment != null) {
                        photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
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

    /**
     * Actions are told apart by group id: 1 is wallpaper and 3 is share, while every item id is 0.
     * onContextItemSelected switches on the group id to match.
     */
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onContextItemSelected(MenuItem menuItem) {
        int currentItem = this.pager.getCurrentItem();
        // With no current page, the choice is left to the superclass.
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.wallpaperEnabled) {
                    checkStoragePermission();
                    break;
                }
                break;
            // Group 2 is consumed without doing anything.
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
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    private Uri exportPhoto(int position, boolean forWallpaper) {
        Uri uri = null;
        String photoPath = getPhotoPath(position);
        if (!(photoPath == "" || (uri = Uri.parse(photoPath)) == null)) {
            String lastPathSegment = uri.getLastPathSegment();
            // The extension keeps its dot and is empty when the name has no dot; for "door.png" it
            // is ".png".
            String extension = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
            if (forWallpaper) {
                if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = lastPathSegment.lastIndexOf(".") < 0 ? "" : lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                    lastPathSegment = "wallpaper";
                }
            } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                lastPathSegment = "image";
                extension = ".jpg";
            }
            File file;
            // API 8 and later use the platform's public Pictures directory, while older builds
            // build the same path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
            } else {
                file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors");
            }
            if (!file.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output file fails and the IOException branch below handles it.
                file.mkdirs();
            }
            String absolutePath = file.getAbsolutePath();
            if (absolutePath != null) {
                absolutePath = uniqueFilePath(absolutePath, lastPathSegment, extension);
            }
            if (absolutePath != null) {
                uri = Uri.parse(absolutePath);
            } else {
                uri = null;
            }
            file = uri != null ? new File(uri.getPath()) : null;
            if (file != null) {
                try {
                    // openFd only works for assets stored uncompressed in the APK; a compressed
                    // one throws IOException, caught below, where the failed copy is deleted and reported.
                    copyAsset(getResources().getAssets().openFd(photoPath), file);
                    // The scan makes the new copy visible to MediaStore and gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                } catch (IOException e) {
                    e.printStackTrace();
                    // The Uri is still returned after the delete. setWallpaper then finds that the
                    // file does not exist, ends with a null Uri and launches nothing.
                    file.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return uri;
    }

    private static String uniqueFilePath(String directory, String baseName, String extension) {
        File file;
        String fileName = baseName + extension;
        File candidate = new File(directory, fileName);
        int i = 0;
        while (true) {
            file = candidate;
            if (!file.exists()) {
                break;
            }
            i++;
            candidate = new File(directory, baseName + i + extension);
        }
        return "file://" + directory + File.separator + baseName + (i == 0 ? "" : Integer.valueOf(i)) + extension;
    }

    /**
     * If the permission is already granted, the wallpaper is set at once. Otherwise it shows a
     * rationale dialog whose OK button requests the permission, or it requests directly; either
     * way the wallpaper is then set from onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one closes the dialog without
                        // requesting.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery84481_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery84481_Content.this.permissionRequestCode);
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        setWallpaper(this.pager.getCurrentItem());
    }

    /**
     * Only request code 2 is handled here. A denial, or an empty result array from a cancelled
     * request, ends silently without setting anything.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.pager.getCurrentItem());
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Has two routes. Before Gingerbread, when no chooser is preferred, the asset is streamed
     * straight into WallpaperManager. Otherwise the asset is exported, a content Uri for the copy
     * is found or created in MediaStore, and an ATTACH_DATA chooser is shown. If no app can take
     * that intent, it uses WallpaperHelper's fallback or, without one, the direct stream write.
     */
    private void setWallpaper(int position) {
        if (this.wallpaperEnabled) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
                String photoPath = getPhotoPath(position);
                if (!(photoPath == "")) {
                    try {
                        // Set before the write because the wallpaper-changed broadcast that
                        // follows is what shows the success toast through WallpaperSetReceiver.
                        this.wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (this.wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (!(photoPath == "")) {
                    // wallpaperEnabled is true in this branch, so the copy is named "wallpaper".
                    uri = exportPhoto(position, this.wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks for an existing MediaStore row whose _data column equals the copy's
                    // path, so that a file already indexed by the scanner is reused rather than
                    // inserted twice.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null);
                    // With no row, one is inserted holding only the path, and only if the copy
                    // exists. If the export failed, the Uri stays null and no chooser is shown.
                    if (cursor == null || !cursor.moveToFirst()) {
                        Uri contentUri;
                        if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_data", absolutePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            contentUri = null;
                        }
                        uri = contentUri;
                    } else {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        // Builds the item Uri from the row id; id 42, for example, gives
                        // EXTERNAL_CONTENT_URI with /42 appended.
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Grants read and write access to the content Uri for the chosen app.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser and its target start in their own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (!(photoPath == "")) {
                                        try {
                                            this.wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            } finally {
                                                stream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioError) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the descriptor's stream into file in 8 KB chunks until read returns -1. Errors are
     * logged and rethrown to the caller. Both streams are closed in finally, and an exception
     * thrown while closing replaces any earlier one.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file)
            throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException copyError) {
            copyError.printStackTrace();
            throw copyError;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException closeError) {
                closeError.printStackTrace();
                throw closeError;
            }
        }
    }

    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (!(photoPath == "")) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                return Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Maps a page position to its asset-relative path, or returns the empty literal when the
     * position is out of range or the entry is empty. Every caller treats that empty result as
     * meaning there is no photo. For example, position 0 with entry "a.jpg" gives
     * "Gallery84481/gallery_582020_182190_84481/a.jpg".
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery84481_photo_files);
        if (!(position < 0 || position >= photoFiles.length)) {
            String photoFile = photoFiles[position];
            if (!"".equals(photoFile)) {
                return "Gallery84481/gallery_582020_182190_84481/" + photoFile;
            }
        }
        return "";
    }

    // Page scrolled
    @Override
    public final void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        // While scrolling, both the page at position and the one sliding in at position + 1 are
        // visible, so both get the current caption state.
        updateFragment(position, this.captionsVisible, false);
        // During a drag, both position and position + 1 are on screen, so both get the current
        // caption state.
        updateFragment(position + 1, this.captionsVisible, false);
    }

    // Page selected
    @Override
    public final void onPageSelected(int position) {
        this.pager.scrollTarget = null;
        updateFragment(position, this.captionsVisible, false);
    }

    // Page scroll state changed
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    /**
     * instantiateItem hands back the live fragment, or has the adapter create one, so caption
     * state reaches even a page that is not yet tracked, and the page gets recorded in
     * pageFragments.
     */
    private void updateFragment(int position, boolean visible, boolean animate) {
        // Bounds check also covers position + 1 past the last page during a scroll.
        if (position >= 0 && position < this.adapter.getCount()) {
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.pager, position);
            if (photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(visible, animate);
            }
        }
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Pairs with the registerReceiver call in onCreate; unregistering twice or never registering
     * would throw.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    protected void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The flag is read before super restores the fragments, and it defaults to true if the key is
     * missing.
     */
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean(CAPTION_STATE_KEY, true);
        }
        super.onRestoreInstanceState(bundle);
    }

    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            bundle.putBoolean(CAPTION_STATE_KEY, this.captionsVisible);
        }
    }

    /**
     * Builds each page from the same index in three resource arrays. getCount uses only the files
     * array, so the titles and captions arrays must be at least as long. pageFragments maps each
     * position to a weak reference to its live fragment for the caption-toggle loop, so destroyed
     * fragments are not kept alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final Fragment getItem(int position) {
            Resources resources = Gallery84481_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery84481_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery84481_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery84481_photo_captions);
                if (!(files == null || titles == null || captions == null)) {
                    // Each new page gets the caption flag and shared image loader as they are at
                    // creation time.
                    return PhotoViewerFragment.newInstance("Gallery84481/gallery_582020_182190_84481/" + files[position], titles[position], captions[position], Gallery84481_Content.this.captionsVisible, Gallery84481_Content.this.imageLoader);
                }
            }
            return null;
        }

        public final int getCount() {
            return Gallery84481_Content.this.getResources().getStringArray(R.array.Gallery84481_photo_files).length;
        }

        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object item = super.instantiateItem(viewGroup, position);
            if (item != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) item;
                // Any older reference for this position is cleared before it is replaced.
                WeakReference weakReference = this.pageFragments.get(Integer.valueOf(position));
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.pageFragments.put(Integer.valueOf(position), new WeakReference(photoViewerFragment));
            }
            return item;
        }

        /**
         * Clears the reference but leaves its key in the map; the caption loop then gets null from
         * get() and skips that position.
         */
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            WeakReference weakReference = this.pageFragments.get(Integer.valueOf(position));
            if (weakReference != null) {
                weakReference.clear();
            }
        }
    }

    /**
     * Reacts to ACTION_WALLPAPER_CHANGED and shows the success toast only while wallpaperPending
     * is set, then resets the flag, so wallpaper changes made while the flag is false give no
     * toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery84481_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery84481_Content.this.wallpaperPending = false;
            }
        }
    }
}
