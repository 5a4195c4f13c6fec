/*
 * Shows bundled photo assets as thumbnails in a RecyclerView, opens a detail activity on tap, and
 * offers a long-press menu to set a photo as wallpaper or share it. Each menu item carries its
 * action in the group id (1 wallpaper, 3 share) and the adapter position in the item id, and
 * onContextItemSelected routes on both. The wallpaper path checks WRITE_EXTERNAL_STORAGE first; if
 * the permission is missing, the position waits in pendingItemId until onRequestPermissionsResult
 * comes back with code 2. Setting a wallpaper either streams the asset to WallpaperManager, or
 * copies it to public Pictures storage, registers it with MediaStore and offers an
 * ACTION_ATTACH_DATA chooser. The wallpaperPending flag is shared with a receiver that is
 * registered in onCreate and unregistered in onDestroy, and that receiver shows a success toast on
 * the next wallpaper-changed broadcast.
 */
package landator.front.doors;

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

public class Gallery84477 extends AndromoActivity implements ItemClickListener {
    /**
     * Values for layoutMode, which onCreate switches on; any other value falls back to a linear
     * list.
     */
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;

    /**
     * Static so the static nested PhotoViewHolder can read both flags when it decides which menu
     * entries to build. wallpaperEnabled is computed once, when the class loads.
     */
    private static boolean shareEnabled = true;
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * -1 means not loaded yet; onCreate fills it from ContentPrefs only while it still holds -1.
     */
    int viewMode = -1;

    /**
     * Adapter position of the photo waiting for the storage permission, read back by
     * onRequestPermissionsResult.
     */
    private int pendingItemId;
    /**
     * Set to 2 before each permission request and passed as the request code, so it must match the
     * case in onRequestPermissionsResult.
     */
    int pendingRequestCode;
    private int selectedIndex = -1;

    /**
     * Set just before a direct WallpaperManager.setStream so the receiver knows the change came
     * from here, and reset on IOException so a failed attempt gives no success toast.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    /**
     * Both values are derived from the display size in onCreate; thumbnailSize is then handed to
     * PhotoAdapter.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = LAYOUT_GRID;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override 
    public boolean onContextItemSelected(final MenuItem item) {
        // An item id of NO_POSITION (-1) means the holder had no adapter position when the menu
        // was built; such items go to super rather than being used to index the photo array.
        if (item.getItemId() == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1: // photo wallpaper
                if (wallpaperEnabled) {
                    pendingRequestCode = 2;
                    pendingItemId = item.getItemId();
                    // With the permission granted the wallpaper is set at once; otherwise the
                    // request is made, after an explanation if the platform asks for one, and the
                    // result arrives in onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        setAsWallpaper(pendingItemId);
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user *asynchronously* -- don't block
                            // this thread waiting for the user's response! After the user
                            // sees the explanation, try again to request the permission.
                            final String message = getString(R.string.file_save_permission_request);
                            // One listener serves both buttons and requests the permission only on
                            // the positive one; on cancel nothing happens and pendingItemId keeps
                            // its value.
                            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(Gallery84477.this,
                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRequestCode);
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                        } else{
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                        }
                    }
                }
                // The event is consumed even when wallpaper support is off.
                return true;

            // Group 2 is consumed without any action; the holder's menu only ever adds groups 1
            // and 3.
            case 2:
                return true;

            case 3: // share photo
                if (shareEnabled) {
                    // createShareIntent returns null when sharing is off or the photo entry is
                    // blank, and then nothing is started.
                    final Intent shareIntent = createShareIntent(item.getItemId());
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Creates a chooser intent that shares the photo with the given index, or null if there is none.
     */
    private Intent createShareIntent(final int itemId) {
        if (!shareEnabled) {
            return null;
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is always image/jpeg, whatever the asset's extension.
        shareIntent.setType("image/jpeg");
        final String assetName = getPhotoAssetPath(itemId);
        // An empty result from getPhotoAssetPath means the array entry was blank, so there is
        // nothing to attach.
        if (assetName == "") {
            return null;
        }
        // The stream is addressed through this app's FileAssetProvider authority with the asset
        // path appended, so the receiving app reads the packaged asset without any copy on
        // storage.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + assetName));
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }

    /**
     * Static, so every instance of this activity uses one checker.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker =
            new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery84477_activity_title);
    }

    @Override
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
    public final void onItemClick(final int position) {
        try {
            // The detail activity is loaded by name; if the class is absent the tap is silently
            // ignored. CLEAR_TOP reuses an existing instance in the task and removes the
            // activities above it, and the tapped position travels as "index_position".
            final Class<?> galleryContentActivity = Class.forName("landator.front.doors.Gallery84477_Content");
            final Intent intent = new Intent(this, galleryContentActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.start(this, intent);
        } catch (final ClassNotFoundException e) {
            // detail activity is not available
        }
    }

    private Uri prepareImageUri(int itemId, boolean shouldOpenInWallpaper) {
        final String assetName = getPhotoAssetPath(itemId);

        if (assetName == "") {
            return null;
        }

        final Uri inUri = Uri.parse(assetName);
        if (inUri == null) {
            return null;
        }

        // gets URI to deployed image file and create its copy at the public external storage

        String lastSegment = inUri.getLastPathSegment(); //e.g. image-001.jpg"
        // The extension keeps its dot, so "image-001.jpg" gives ".jpg" and a name with no dot
        // gives "".
        String extension = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
        String baseName;
        // Wallpaper copies always use the base name "wallpaper" and keep the source extension;
        // uniqueFilePath then numbers them wallpaper.jpg, wallpaper1.jpg, wallpaper2.jpg and so
        // on.
        if (shouldOpenInWallpaper) {
            if (lastSegment == null || "".equals(lastSegment)){
                baseName = "wallpaper";
                extension = ".jpg";
            } else{
                baseName = "wallpaper";
                extension = lastSegment.lastIndexOf(".") < 0 ? "" : lastSegment.substring(lastSegment.lastIndexOf("."));
            }

        } else{
            if (lastSegment == null || "".equals(lastSegment)) {
                baseName = "image";
                extension = ".jpg";
            } else{
                baseName = lastSegment;
            }
        }

        //ensure the external storage dir is available
        File dir;
        // Both branches end at Pictures/Front Doors on external storage; the public-directory API
        // exists only from FROYO on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
        } else{
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors");
        }

        // Created on demand so the copy below has a parent directory to write into.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        final String outFile = uniqueFilePath(dir.getAbsolutePath(), baseName, extension);
        final Uri outUri = outFile == null ? null : Uri.parse(outFile);
        final File out = outUri == null ? null : new File(outUri.getPath());
        if (out != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(assetName), out);
                //inform media scanner about the new file so that it's immediately available to the user
                final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
                sendBroadcast(intent);
            } catch (final IOException e) {
                e.printStackTrace();
                out.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return outUri;
    }   

    /**
     * Creates unique file path in the given dir with the given base name, by appending i.e. ordinal number to the base name.
     */
    @SuppressWarnings("boxing")
    private static String uniqueFilePath(final String dir, final String baseName, final String extension) {
        // Tries the bare name first and then appends 1, 2, … until no file of that name exists;
        // for example, with wallpaper.jpg and wallpaper1.jpg present it returns wallpaper2.jpg.
        // The result is never null.
        String fileName = baseName.concat(extension);
        File file = new File(dir, fileName);
        int order = 0;
        while (file.exists()) {
            ++order;
            fileName = baseName + order + extension;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }   

    /**
     * Copies content from the given asset file to the given other file.
     */
    private static void copyAssetToFile(final AssetFileDescriptor asset,  final File file) throws IOException {
        // Copies in 8 KB chunks through buffered streams. Any IOException is printed and rethrown
        // so prepareImageUri can delete the partial file, and the finally block closes the input
        // before the output.
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            final byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (final IOException e) {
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
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path through the Gallery84477_photo_files array and
     * returns "" for a blank entry. itemId must be a valid index into that array, and positions
     * are assumed to line up with the Gallery84477_photo_index_files array the adapter shows.
     */
    private String getPhotoAssetPath(int itemId) {
        String assetName = "";
        String[] fileNames = getResources().getStringArray(R.array.Gallery84477_photo_files);
        String name = fileNames[itemId];
        if (!"".equals(name)) {
            assetName = "Gallery84477/gallery_582020_182190_84477/" + name;
        } 

        return assetName;
    }

    /**
     * Sets selected photo as device wallpaper.
     */
    private void setAsWallpaper(final int itemId) {
        if (!wallpaperEnabled) {
            return;
        }
        
        // Before GINGERBREAD, unless WallpaperHelper prefers a chooser, the asset is streamed
        // straight to WallpaperManager; otherwise it is copied to storage and handed to a chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser() ) {

            final String assetName = getPhotoAssetPath(itemId);
            
            if (assetName == "") {
                return;
            }
            
            try {
                // Set before setStream because the wallpaper-changed broadcast can arrive once the
                // call succeeds.
                wallpaperPending = true;
                final InputStream inputStream = getResources().getAssets().open(assetName);
                try {
                    WallpaperManager.getInstance(this).setStream(inputStream);
                } finally {
                    inputStream.close();
                }
                getActivityTitleForAnalytics();
            } catch (final IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        } else {
            if (wallpaperEnabled) {
                final String assetName = getPhotoAssetPath(itemId);
                if (assetName == "") {
                    return;
                }
                // Passing true selects the "wallpaper" base name for the copy.
                final Uri imageUri = prepareImageUri(itemId, wallpaperEnabled);

                final String path = new File(imageUri.getPath()).getAbsolutePath();
                final File file = new File(path);
                final ContentResolver contentResolver = getContentResolver();

                Uri uri = null;
                final Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (file.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // With no row and no file there is nothing to offer, and the method ends without
                // feedback.
                if (uri != null) {
                    final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    final String mimeType = "image/*";
                    intent.setDataAndType(uri, mimeType);
                    intent.putExtra("mimeType", mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chosen app run in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    
                    getActivityTitleForAnalytics();
                    
                    try {
                        startActivity(chooser);
                    } catch (final ActivityNotFoundException e) {

                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);

                        } else {

                            try {
                                if (assetName == "") {
                                    return;
                                }

                                try {
                                    wallpaperPending = true;
                                    final InputStream inputStream = getResources().getAssets().open(assetName);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (final IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            } catch (NullPointerException e2) {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two calls must stay paired across the
        // lifecycle, or unregistering fails or the receiver outlives the activity.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, filter);

        if (viewMode == -1) {
            viewMode = ContentPrefs.getIndexStyle(this);
        }
       
        setToolbarTitle(R.string.Gallery84477_activity_title); 
        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Aims for about three thumbnails across the shorter screen side, rounds the column
            // count up, then shrinks the thumbnails to fill the width. A 1080x1920 display gives
            // min(360,640)=360, then 3 columns of 360. A 1000x1920 display gives 333, then
            // 1000/333=3, which is below 3.003 and so becomes 4 columns of 250.
            thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/thumbnailSize;

            if (columnCount < (double)display.getWidth()/thumbnailSize){
                columnCount++;
            }
            thumbnailSize = display.getWidth()/columnCount;


            recyclerView.setHasFixedSize(true);

             // layoutMode starts as LAYOUT_GRID, so the grid with columnCount columns is the
             // default.
             switch (layoutMode) {
                case LAYOUT_LIST:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                
                case LAYOUT_GRID:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, thumbnailSize, this);

           
            if (layoutMode == LAYOUT_GRID) {
                // Spacing is only added to the grid, not to the list.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);
            
         

        }

      
        
         // The ad is loaded again in onDelayedAdLoad.
         AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));  

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

      @Override
    public void onDelayedAdLoad(){
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout)); 
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 2:
                // Only a grant resumes the pending wallpaper for the stored position; a denial or
                // an empty result (a cancelled request) does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { 
                    setAsWallpaper(pendingItemId);
                }
                break;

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
     * Shows the toast only while a direct set is pending and clears the flag, so one set gives at
     * most one toast. Any wallpaper change seen while the flag is set counts as success.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                wallpaperPending = false;
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Thumbnails come from the Gallery84477_photo_index_files array, and the item count is that
     * array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter{

         public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;
            public PhotoViewHolder(View v, int thumbnailSize, ItemClickListener listener) {
                super(v);
                this.listener = listener;
                v.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its actions is
                // enabled, so with both off a long press shows no menu.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }
                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The thumbnail is made square, thumbnailSize on each side, so the grid
                    // columns fill the screen width computed in onCreate.
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    thumbnail.setLayoutParams(lparams);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The position can be NO_POSITION (-1) during layout changes and is passed to
                    // the listener unchanged.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @SuppressWarnings("boxing")
            @Override
            public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and the group ids 1 and 3 match the cases
                // in onContextItemSelected, which catches an id of -1.
                final int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }

        }

        int arrayResId = R.array.Gallery84477_photo_index_files;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        Resources resources;
        String[] fileNames;

        private ItemClickListener clickListener;

        private int thumbnailSize;

        public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageLoader =  ImageLoader.getInstance(context) ;
            resources = context.getResources();
            fileNames = resources.getStringArray(arrayResId);
            this.thumbnailSize = thumbnailSize;
            this.clickListener = listener;
        }


        @Override
        public int getItemCount() {
           return  fileNames.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder h = (PhotoViewHolder) holder;
            if (h == null) {
                return;
            }
            if (h.thumbnail == null) {
                return;
            }

            // The tag records which asset this view is waiting for. If loadDrawable returns a
            // drawable at once, it is shown here and the tag cleared; otherwise the view is left
            // to imageLoadCallback.
            final String name = "Gallery84477/gallery_582020_182190_84477/" + fileNames[position];
            final ImageLoadCallback imageLoadCallback = new ImageLoadCallback(h.thumbnail, name);
            h.thumbnail.setTag(name);
            final BitmapDrawable bitmapDrawable = imageLoader.loadDrawable(name, imageLoadCallback);
             if (bitmapDrawable != null) {
                h.thumbnail.setImageDrawable(bitmapDrawable);
                h.thumbnail.setTag(null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Every item uses index_grid_entry, in list mode as well as grid mode.
            View view = layoutInflater.inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
        
    }
            
    
}
