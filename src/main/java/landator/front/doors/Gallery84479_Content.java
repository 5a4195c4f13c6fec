/*
 * A full-screen photo viewer that pages through an asset-backed gallery and lets the user toggle
 * captions, share a photo or set it as wallpaper. Photo file names, titles and captions come from
 * three string arrays indexed by page position. PhotoPagerAdapter builds one PhotoViewerFragment
 * per position and keeps weak references to them, so captionState can be pushed to live fragments
 * from the page-change callbacks and from the captions menu item. Setting a wallpaper goes through
 * ensureStoragePermission, onRequestPermissionsResult, setAsWallpaper and saveToGallery, with a
 * direct WallpaperManager write as the last step. wallpaperPending links that write to
 * WallpaperReceiver, which reports success when the system announces a wallpaper change.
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

/**
 * A detail screen: isDetailActivity returns true, so the base onCreate applies
 * getDetailOverridesResId as the theme before super.onCreate runs. The class also listens to its
 * own pager's page changes.
 */
public class Gallery84479_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    // The view pager.
    PhotoViewPager pager;

    // The adapter for the view pager.
    PhotoPagerAdapter pagerAdapter;

    // The parent reachability checker.
    private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

    /**
     * When true, onCreate reads the starting page from the intent's "index_position" extra.
     */
    private boolean restorePosition = true;

    /**
     * Read once per instance at construction. It gates the wallpaper menu item, the context menu
     * entry and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    /**
     * Gates the share menu item, the share context entry and createShareIntent.
     */
    private boolean shareEnabled = true;

    /**
     * Initial caption visibility on a fresh start. When it is false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy. Both calls need this same instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager write, and cleared on IOException or after the
     * success toast. Because of this, only wallpaper changes made by this screen's direct write
     * produce a toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Set to 2 by ensureStoragePermission. onRequestPermissionsResult matches the literal 2, so
     * the two values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * Caption visibility shared by all pages. getItem passes it into new fragments, and the page
     * callbacks and captions toggle push it to existing ones.
     */
    private boolean captionState = captionsDefault;

    /**
     * Assigned in onCreate before the adapter is created, then handed to every fragment that
     * getItem builds.
     */
    private ImageLoader imageLoader = null;

    int position = -1;

    /**
     * Copies the asset photo at the given position into the public Pictures/Front Doors folder and
     * returns its file URI, or null when the position has no photo path. A failed copy is deleted
     * and reported, and the URI is still returned, so callers must check that the file exists.
     */
    private Uri saveToGallery(int position, boolean forWallpaper) {
        // getPhotoPath returns "" for an out-of-range position or a blank entry, and that case
        // returns null here.
        String filePath = getPhotoPath(position);
        Uri inputFileUri = null;
        if (filePath != "") {
            inputFileUri = Uri.parse(filePath);
        } else {
            return null;
        }

        if (inputFileUri == null) {
            return null;
        }

        // The file name part of the asset path, for example "sunset.jpg".
        String outputFileName = inputFileUri.getLastPathSegment();
        // The extension keeps its dot, so "sunset.png" gives ".png", and "sunset" gives none.
        String ext = outputFileName.lastIndexOf(".") < 0 ? "" : outputFileName.substring(outputFileName.lastIndexOf("."));
        // For a wallpaper the name becomes "wallpaper" plus the photo's own extension. So
        // "sunset.jpg" is saved as wallpaper.jpg, or as wallpaper1.jpg if that name is taken. An
        // empty name falls back to ".jpg".
        if (forWallpaper) {
            if (outputFileName != null && !"".equals(outputFileName)) {
                ext = outputFileName.lastIndexOf(".") < 0 ? "" : outputFileName.substring(outputFileName.lastIndexOf("."));
            } else {
                ext = ".jpg";
            }
            outputFileName = "wallpaper";
        } else if (outputFileName == null || "".equals(outputFileName)) {
            outputFileName = "image";
            ext = ".jpg";
        }

        File destDir;
        // API 8 and later ask the platform for the public Pictures folder. Older builds build the
        // same location by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
        } else {
            destDir = new File(Environment.getExternalStorageDirectory().toString() +
                    File.separator + "Pictures" + File.separator + "Front Doors");
        }
        // The result of mkdirs is not checked. If the folder cannot be made, opening the output
        // stream in copyAsset throws and the catch below handles it.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String outputPath = null;
        String destDirPath = destDir.getAbsolutePath();
        if (destDirPath != null) {
            outputPath = uniqueFileUri(destDirPath, outputFileName, ext);
        }

        Uri outputFileUri = null;
        if (outputPath != null) {
            outputFileUri = Uri.parse(outputPath);
        }

        File destFile = null;
        if (outputFileUri != null) {
            destFile = new File(outputFileUri.getPath());
        }

        if (destFile != null) {
            try {
                // openFd needs the asset to be openable as a file descriptor, otherwise it throws
                // an IOException.
                AssetFileDescriptor assetFileDescriptor = getResources().getAssets().openFd(filePath);
                copyAsset(assetFileDescriptor, destFile);

                // Asks the media scanner to index the new file, which lets setAsWallpaper find it
                // through its MediaStore query.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputFileUri);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // Removes the partly written copy, so a failed save leaves no broken image behind.
                destFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return outputFileUri;
    }

    /**
     * Tries name+ext first, then name1+ext, name2+ext and so on until it finds a free name. For
     * example, if wallpaper.jpg and wallpaper1.jpg both exist, it picks wallpaper2.jpg.
     */
    private static String uniqueFileUri(String path, String name, String ext) {
        String fileName = name + ext;
        File file = new File(path, fileName);
        int unique = 0;
        while (file.exists()) {
            fileName = name + (++unique) + ext;
            file = new File(path, fileName);
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * If the write permission is already granted, it goes straight to setAsWallpaper on the
     * current page. Otherwise it either shows a rationale dialog whose OK button asks for the
     * permission, or asks directly. The answer arrives in onRequestPermissionsResult with code 2,
     * which resumes the wallpaper flow.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.
                        OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Cancel does nothing, so the wallpaper flow ends there without any
                        // message.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Gallery84479_Content.this, new String[]
                                                {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).
                        setMessage(message).
                        setPositiveButton(android.R.string.ok, listener).
                        setNegativeButton(android.R.string.cancel, listener).
                        create().show();
            } else {
                // The direct request uses the literal 2, the same value stored in
                // permissionRequestCode.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    // Convenience method to set the captions state in a viewer fragment.
    private void setFragmentCaptions(int position, boolean state, boolean immediate) {
        // Skips positions outside the adapter's range, such as position + 1 from the last page in
        // onPageScrolled. instantiateItem returns the fragment the adapter already holds for that
        // position, or builds one through getItem, and records it in the weak map.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(state, immediate);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Errors are logged and rethrown, so
     * saveToGallery can delete the partial file and show a message. The streams are closed in the
     * finally block, and a failure while closing is also rethrown.
     */
    private static void copyAsset(AssetFileDescriptor assetFileDescriptor, File destFile) throws IOException {
        byte[] buffer = new byte[8192];
        int size;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
            while ((size = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, size);
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
            throw ioException;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ioException) {
                ioException.printStackTrace();
                throw ioException;
            }
        }
    }

    /**
     * While dragging, both the page being left and the next one can be on screen. Both get the
     * current caption state without animation.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Apply the caption state to the page and its right neighbour.
        setFragmentCaptions(position, captionState, false);
        setFragmentCaptions(position + 1, captionState, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clear the pager's page hint.
        pager.scrollTarget = null;

        // Brings the newly settled page in line with the current caption state, without animation.
        setFragmentCaptions(position, captionState, false);
    }

    // Does nothing; only here to fulfill interface.
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84479_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected int getDetailOverridesResId() {
        // The base returns DetailOverrides_UnpinnedNoImage, so this override returns
        // DetailOverrides_PinnedNoImage, and the base onCreate applies it as the theme.
        int overridesResId = super.getDetailOverridesResId();

        // Use the pinned variant of an unpinned override style.
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        } else {
            return overridesResId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // isParentReachable looks for this class's name in this array. Only a match turns on the
        // toolbar's Up arrow.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first, and items for disabled features are removed after. The share
        // item is added in code, always shown as an action with its own icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Remove the items for disabled features.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up is offered only when this class's name appears in activity_000_classes.
        return parentChecker.isReachable(this, "material");
    }

    // Determines the context menu options to be displayed.
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Every item here uses item id 0, so onContextItemSelected tells them apart by group id: 1
        // is wallpaper and 3 is share.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.
                photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0,
                    0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0,
                    0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context actions apply to the page now shown, not to the view that opened the menu.
        int position = pager.getCurrentItem();
        if (position != -1) {
            switch (menuItem.getGroupId()) {
                case 1:
                    // Make sure we have permission to write to
                    // external storage before setting the wallpaper.
                    if (wallpaperEnabled) {
                        ensureStoragePermission();
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Group 0 and any unknown group are passed on to the superclass.
                case 0:
                default:
                    return super.onContextItemSelected(menuItem);
            }

            return true;
        } else {
            return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Toggle the captions state for all fragments.
                captionState = !captionState;

                // Apply the new state to the current page first.
                int position = pager.getCurrentItem();
                setFragmentCaptions(position, captionState, true);

                // Apply the current state to the other cached fragments.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // Entries for destroyed pages hold cleared references, and get() then returns
                    // null. So only live fragments are updated. The current page is skipped
                    // because it was already changed with animation above.
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        cached = reference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != position && fragment != null) {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // Goes through the permission check; the wallpaper is set only once write access
                // is known.
                ensureStoragePermission();
                return true;

            case R.id.share:
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) startActivity(shareIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds an ACTION_SEND of type image/jpeg whose stream is a content URI made from the fixed
     * authority prefix plus the asset path, wrapped in a chooser. The type is image/jpeg whatever
     * the file's extension. It returns null when sharing is disabled or the position has no photo
     * path.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                String path = getPhotoPath(position);
                if (path != "") {
                    Uri imageFileUri = Uri.parse("content://landator.front.doors.provider." +
                            "FileAssetProvider/" + path);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageFileUri);
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent,
                        getString(R.string.share_using));
            }
        } else {
            shareIntent = null;
        }
        return shareIntent;
    }

    /**
     * Maps a page index to its asset-relative path. For example, an entry "sunset.jpg" becomes
     * "Gallery84479/gallery_582020_182190_84479/sunset.jpg". Out-of-range positions give "".
     */
    private String getPhotoPath(int position) {
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery84479_photo_files);
        // A blank array entry is treated like a missing one, so that position has no path.
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            return "Gallery84479/gallery_582020_182190_84479/" + photoFiles[position];
        }
        return "";
    }

    // Sets the photo at the provided position as wallpaper.
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // API 9 and later, or any build where WallpaperHelper.prefersChooser is true, offer
            // the photo to other apps through a chooser. Older builds write the asset straight
            // into WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.prefersChooser()) {
                if (wallpaperEnabled) {
                    String path = getPhotoPath(position);
                    Uri outputFileUri = null;
                    if (path != "") {
                        // Copies the photo to public storage, then looks up its MediaStore row by
                        // the saved file path. If a row is found, its _ID gives a content URI. If
                        // not, and the file exists, a new row is inserted and its URI used.
                        Uri imageFileUri = saveToGallery(position, wallpaperEnabled);
                        File file = new File(imageFileUri.getPath());
                        String filePath = file.getAbsolutePath();
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));

                            outputFileUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                outputFileUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    // With no MediaStore URI nothing is launched and no message is shown.
                    if (outputFileUri != null) {
                        // ACTION_ATTACH_DATA with read and write grants lets the chosen app open
                        // the MediaStore image. NEW_TASK starts the chooser in its own task.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(outputFileUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent optionsIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        optionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(optionsIntent);
                        } catch (ActivityNotFoundException ex) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Set the wallpaper.
                                            wallpaperPending = true;

                                            InputStream inputStream = getResources().getAssets().open(path);

                                            try {
                                                // A successful write triggers the system
                                                // WALLPAPER_CHANGED broadcast, and WallpaperReceiver
                                                // then shows the success toast because
                                                // wallpaperPending is set.
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                // Closes the asset stream even when setStream
                                                // throws.
                                                inputStream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            wallpaperPending = false;

                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {

                                }
                            }
                        }
                    }
                }
            } else {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set the wallpaper.
                        wallpaperPending = true;
                        // The same direct write as the fallback above: pending is set first so the
                        // broadcast can be matched, and cleared with a message on failure.
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // The action to take when permission to set the wallpaper
    // is requested and users either accept or deny it.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 matches both permission requests. Only the first result is checked because a
        // single permission is requested. A denial simply ends the flow.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pager.getCurrentItem());
                }

                break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // The base onCreate sets the theme, the layout and the toolbar, so it must run before
        // setToolbarTitle and any findViewById.
        super.onCreate(savedState);

        setToolbarTitle(R.string.Gallery84479_activity_title);

        if (savedState != null) {
            // The caption state defaults to true when the key is missing from the saved state.
            captionState = savedState.getBoolean("CaptionState",
                    true);
        } else {
            captionState = captionsDefault;
        }

        imageLoader = ImageLoader.getInstance(this);

        // Register the receiver to detect when our activity
        // is successful at setting the wallpaper.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        // Set up the view pager.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        // 16 dp converted to pixels for the current screen; at a density of 2.0 this gives 32
        // pixels between pages.
        int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, getResources().getDisplayMetrics()));
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Check if a position was provided by the caller (via intent) for the photo to start with.
        int posFromIntent = -1;
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Extract it.
                posFromIntent = extras.getInt("index_position", -1);
            }

            // Start with that position ...
            if (posFromIntent != -1) {
                // false jumps straight to the requested page without scrolling through the pages
                // before it.
                pager.setCurrentItem(posFromIntent, false);
            }
        }

        // Set up the content ad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * Saves the caption state under "CaptionState", which onCreate and onRestoreInstanceState read
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState != null) {
            // Also defaults to true; it is set before super so that it is in place before the
            // superclass restore runs.
            captionState = inState.getBoolean("CaptionState",
                    true);
        }

        super.onRestoreInstanceState(inState);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the same content ad as onCreate, for when the ad service delays loading.
        super.onDelayedAdLoad();

        // Set up the content ad.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        super.onDestroy();

        // Unregister the wallpaper receiver.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * These four lifecycle overrides only call super.
     */
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Shows the success toast only while a direct write is pending, then clears the flag, so each
     * such write gives at most one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context,
                        R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments for pages that go offscreen. The weak map from
     * position to fragment lets the activity reach whichever fragments are still alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments =
                new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so a later get() on it returns null.
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The array is read again on each call. The titles and captions arrays need at least
            // this many entries, or getItem throws ArrayIndexOutOfBoundsException.
            return getResources().
                    getStringArray(R.array.Gallery84479_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            // Load photo information from resources.
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFileNames = resources.getStringArray(R.array.Gallery84479_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery84479_photo_titles);
                String[] photoDescriptions = resources.getStringArray(R.array.Gallery84479_photo_captions);
                if (photoFileNames != null &&
                        photoTitles != null &&
                        photoDescriptions != null) {
                    // Create a fragment to view and load the photo.
                    fragment = PhotoViewerFragment.newInstance("Gallery84479/gallery_582020_182190_84479/" +
                                    photoFileNames[position],
                            photoTitles[position],
                            photoDescriptions[position],
                            captionState, imageLoader);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;

                // Any older reference for this position is cleared before the current fragment
                // replaces it in the map.
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

}
