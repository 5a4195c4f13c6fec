/*
 * Shows the photos bundled in the app's assets as a scrolling grid of square thumbnails and lets
 * each one be opened, shared or set as the wallpaper. onCreate sizes the thumbnails to the screen,
 * and PhotoAdapter binds each cell from a string-array of thumbnail file names. A tap opens a
 * detail activity at that position, while a long press builds a context menu whose item ids carry
 * the position back to onContextItemSelected. The wallpaper action first secures storage
 * permission, keeping the position in pendingItemId across the request, then calls setAsWallpaper.
 * setAsWallpaper either streams the asset straight into WallpaperManager or exports it through
 * exportPhoto, uniqueFilePath and copyAsset, registers it with the media store and offers it to
 * other apps. The wallpaperPending flag is shared with WallpaperReceiver, so only wallpaper
 * changes started here produce a success toast.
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

public class Gallery84479 extends AndromoActivity implements ItemClickListener {

    /**
     * Built once in onCreate; it reads its own thumbnail name array, whose positions are the same
     * indexes getAssetPath uses on the full-size array.
     */
    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Request code passed to the permission dialog; it is set to 2 so that
     * onRequestPermissionsResult's case 2 resumes the wallpaper action.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo whose wallpaper action is waiting on the permission result; it
     * is read again in onRequestPermissionsResult.
     */
    private int pendingItemId;
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
    /**
     * Static so that the static nested PhotoViewHolder can decide which context menu entries to
     * add.
     */
    private static boolean canShare = true;
    /**
     * Evaluated once when the class loads, so a later change in WallpaperSupport is not seen by
     * instances created afterwards.
     */
    private static boolean canSetWallpaper = !WallpaperSupport.isDisabled();
    int indexStyle = -1;

    private int selectedIndex = -1;

    // Set to true while the wallpaper is being set through the WallpaperManager
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired or the
     * unregister throws for a receiver that was never registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // Photo layout
    private int thumbnailSize = 0;
    private int columnCount = 0;

    // Index layout selection
    private int layoutStyle = 1; // 0 - List, 1 - Grid, default 1

    /**
     * Copies the full-size asset at this index into a public Pictures sub-folder and returns a
     * file URI for the copy, or null when the array entry is empty. The index must be in range for
     * the photo file array.
     */
    private Uri exportPhoto(int index, boolean isWallpaper) {
        Uri uri = null;
        String assetPath = getAssetPath(index);
        if (assetPath != "") {
            uri = Uri.parse(assetPath);
        } else {
            return null;
        }

        if (uri != null) {
            String filename = uri.getLastPathSegment();
            // The extension keeps its leading dot, e.g. "door.png" gives ".png", and a name without
            // a dot has none. Wallpaper exports keep the original extension under the name "wallpaper".
            String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
            // Wallpaper exports always use the base name "wallpaper", so repeated exports become
            // wallpaper.png, wallpaper1.png and so on through uniqueFilePath.
            if (isWallpaper) {
                if (filename == null ||
                        filename.equals("")) {
                    filename = "wallpaper";
                    extension = ".jpg";
                } else {
                    extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                }

            } else if (filename == null ||
                    filename.equals("")) {
                filename = "image";
                extension = ".jpg";
            }

            // Create directory if it doesn't exist
            File dir;
            // getExternalStoragePublicDirectory exists only from API 8, so older systems build the
            // same Pictures path by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
            } else {
                String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors";
                dir = new File(path);
            }
            // mkdirs also creates any missing parent folders; its result is not checked, so a
            // failure only shows up later as an IOException from the copy.
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String path = dir.getAbsolutePath();
            if (path != null) {
                path = uniqueFilePath(path, filename, extension);
            }

            if (path != null) {
                uri = Uri.parse(path);
            } else {
                uri = null;
            }

            File destFile = null;
            if (uri != null) {
                destFile = new File(uri.getPath());
            }
            // Now copy the asset file to public storage
            if (destFile != null) {
                try {
                    // openFd needs an asset that is stored uncompressed in the package; a
                    // compressed asset makes it throw IOException, which takes the catch branch
                    // below.
                    AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                    copyAsset(afd, destFile);

                    // Ask the media scanner to scan the new file
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    this.sendBroadcast(mediaScanIntent);

                } catch (IOException e) {
                    e.printStackTrace();
                    // Deletes a partly written copy so that a failed export leaves no broken image
                    // in the public folder.
                    destFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        return uri;
    }

    private static String uniqueFilePath(String dirPath, String baseName, String extension) {
        String filename = baseName + extension;
        File f = new File(dirPath, filename);
        int n = 0;
        while (f.exists()) {
            n++;
            filename = baseName + n + extension;
            f = new File(dirPath, filename);
        }
        return "file://" + dirPath + File.separator + filename;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks, overwriting any existing file, and rethrows
     * every IOException so that exportPhoto can clean up.
     */
    private static void copyAsset(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed here, the input first. If closing the input throws, the
            // output close is skipped and the exception propagates.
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
     * Maps a list index to the full-size asset path under the gallery's asset folder, or to ""
     * when that array entry is empty. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery84479_photo_files);

        if (!"".equals(files[index])) {
            String assetPath = "Gallery84479/" + "gallery_582020_182190_84479" + "/" + files[index];
            return assetPath;
        } else {
            return "";
        }
    }

    /**
     * Sets the photo at this index as the wallpaper in one of two ways. Before Android 2.3, unless
     * the chooser is preferred, the asset is streamed into WallpaperManager; otherwise the photo
     * is exported and handed to another app. The caller must already hold storage permission for
     * the export path.
     */
    private void setAsWallpaper(final int index) {
        if (canSetWallpaper) {
            // Before Android 2.3, set the wallpaper directly unless the chooser is to be used
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
                    !WallpaperHelper.prefersChooser()) {
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    // Use the WallpaperManager to set the current wallpaper to this image
                    try {
                        // The flag is raised before setStream because the wallpaper-changed
                        // broadcast can arrive as soon as the stream is applied. It is reset on
                        // failure so that an unrelated later change does not show the success
                        // toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        WallpaperManager mgr = WallpaperManager.getInstance(Gallery84479.this);
                        try {
                            mgr.setStream(stream);
                        } finally {
                            stream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(Gallery84479.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                // Otherwise hand the photo to another app via the intent chooser

                // Export the photo to public storage first
                if (canSetWallpaper) {

                    String assetPath = getAssetPath(index);
                    if (assetPath != "") {
                        // canSetWallpaper is true on this branch, so the export always uses the
                        // "wallpaper" base name.
                        Uri uri = exportPhoto(index, canSetWallpaper);
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();
                        ContentResolver cr = getContentResolver();
                        // Looks up an existing media store row whose DATA column equals the
                        // exported file's absolute path, so that a second export of a known file
                        // reuses its id.
                        Cursor cursor = cr.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, null);

                        Uri photoUri = null;
                        // If the media store already has the file, use its entry
                        if (cursor != null && cursor.moveToFirst()) {
                            int dbId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds a content URI from the row id, e.g. id 42 gives
                            // EXTERNAL_CONTENT_URI/42, which other apps can open through the
                            // granted read permission.
                            photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(dbId));
                            // Otherwise register the exported file with the media store
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            photoUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (photoUri != null) {
                            // ATTACH_DATA with an image type asks the chooser for apps that can
                            // use the picture, for example as a wallpaper or a contact photo.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(photoUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chosen app start in its own task rather than on
                            // top of this gallery.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // No app handles the intent, so use the wallpaper helper if it is available
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(Gallery84479.this);
                                    return;
                                }
                                // Otherwise fall back to setting the wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        // Use the WallpaperManager to set the current wallpaper to this image
                                        try {
                                            wallpaperPending = true;
                                            InputStream stream = getResources().getAssets().open(assetPath);
                                            WallpaperManager mgr = WallpaperManager.getInstance(Gallery84479.this);
                                            try {
                                                mgr.setStream(stream);
                                            } finally {
                                                stream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException ex) {
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery84479.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException ignored) {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position stored by PhotoViewHolder.onCreateContextMenu, and
        // the group id names the action: 1 is wallpaper, 3 is share.
        int index = item.getItemId();
        // RecyclerView.NO_POSITION is what a holder reports when it is no longer bound to a
        // position.
        if (index != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {

                        // The position is saved before any permission request because the grant
                        // arrives later in onRequestPermissionsResult, which reads pendingItemId
                        // back.
                        permissionRequestCode = 2;
                        pendingItemId = index;
                        int permissionState = ContextCompat.checkSelfPermission(Gallery84479.this
                                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionState != PackageManager.PERMISSION_GRANTED) {
                            // When the user has already declined once, a dialog explains the
                            // request first. Only its OK button sends the system request, and
                            // returning true here skips the direct request below.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery84479.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String alertMessage = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery84479.this
                                                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                android.support.v7.app.AlertDialog alertDialog = builder.setMessage(alertMessage)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener).create();
                                alertDialog.show();
                                return true;
                            }
                            // The first request, or one made after the user chose not to be asked
                            // again, goes straight to the system with the same code 2.
                            ActivityCompat.requestPermissions(Gallery84479.this
                                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        } else {
                            setAsWallpaper(pendingItemId);
                        }
                    } else {
                        return true;
                    }
                    break;
                // Group 2 is consumed without any action; PhotoViewHolder never adds items in this
                // group.
                case 2:
                    return true;
                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            intent = new Intent(Intent.ACTION_SEND);
                            // Shares through a content URI served by the app's FileAssetProvider
                            // at the full-size asset path, with a JPEG type whatever the file's
                            // own extension.
                            intent.setType("image/jpeg");

                            String assetPath = getAssetPath(index);
                            if (assetPath != "") {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://landator.front.doors.provider.FileAssetProvider/" + assetPath));

                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered for the whole life of the activity so that a wallpaper change
        // completing after the app returns from WallpaperManager is still seen.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(wallpaperReceiver, filter);

        if (indexStyle == -1) {
            indexStyle = ContentPrefs.getIndexStyle(this);
        }

        setToolbarTitle(R.string.Gallery84479_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Size the thumbnails so that whole columns fill the screen width
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter screen side, then rounds the column count up so
            // that whole columns fill the width, and finally shrinks the cells to fit. For
            // example, on 1080x1920, 360 gives 3 columns of 360; on 1000x1500, 333 gives 3.003
            // columns, so 4 columns of 250; on 1920x1080, 360 gives 6 columns of 320.
            thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutStyle 1 gives a grid with columnCount columns; 0 or any other value falls back
            // to a single-column list.
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity itself is the click listener, so taps end up in onItemClick with the
            // holder's position.
            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // The spacing decoration is added only to the grid; the list has no extra gaps.
            if (layoutStyle == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Show an ad
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84479_activity_title);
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The reachability check is made against the "material" value and the parent class names
        // from getParentClassNamesArray.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Intent intent = new Intent(Gallery84479.this, Class.forName("landator.front.doors" + ".Gallery84479_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        }
        catch (ClassNotFoundException ex) {
        }
    }

    /**
     * Shows the success toast only when wallpaperPending is set, so wallpaper changes made
     * elsewhere stay silent. It clears the flag so that a single action toasts once.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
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

    /**
     * Feeds the grid from the thumbnail name array and builds square cells of the size measured in
     * onCreate. The item count is the length of that array, which should match the full-size array
     * used for wallpaper and share.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        int photoArrayId = R.array.Gallery84479_photo_index_files;
        String[] photoFiles;
        private int thumbnailSize;
        private ItemClickListener clickListener;

        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoArrayId);
            this.thumbnailSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Thumbnails share the full-size photos' asset folder but come from their own name
                // array.
                String thumbnailFile = "Gallery84479" + "/" + "gallery_582020_182190_84479" + "/" + photoFiles[position];
                ImageLoadCallback callback = new ImageLoadCallback(photoViewHolder.thumbnail, thumbnailFile);

                // While a load is pending the view is tagged with the requested path. When
                // loadDrawable returns a drawable at once, it is shown and the tag is cleared; a
                // null result leaves the image to the callback built with the same view and path.
                photoViewHolder.thumbnail.setTag(thumbnailFile);
                BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(thumbnailFile, callback);
                if (bitmapDrawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater passed to the constructor is not used here; each holder is inflated
            // with the parent's context.
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            final PhotoViewHolder holder = new PhotoViewHolder(view, thumbnailSize, clickListener);
            return holder;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;
            public PhotoViewHolder(final View view, int thumbnailSize, ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // Without either action there is no context menu, so a long press does nothing.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Fixes each thumbnail to a square of the computed size, e.g. 250 x 250 px in
                    // the four-column case.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(
                            thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.clickListener != null) {
                    // The position is read at click time, not at bind time, so it follows any
                    // later shifts in the adapter.
                    int position = getAdapterPosition();
                    this.clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The adapter position is stored as the item id and read back by
                    // onContextItemSelected; group ids 1 and 3 pick the action.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so that the activity is not leaked once
        // it is destroyed.
        this.unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Handles the result of the storage permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults can be empty when the request is cancelled, so the length is
                // checked before the first result is read. Only a grant resumes the action for the
                // saved position.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad() {
        // Loads the ad into the same contentAdLayout container that onCreate used.
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    protected void setContentView() {
        // onCreate looks up R.id.recycler and R.id.contentAdLayout by id in this layout and skips
        // the grid set-up when the recycler is absent.
        setContentView(R.layout.photo_index_main);
    }
}
