/*
 * Shows a grid of photos bundled as app assets, opens a detail screen when one is tapped, and
 * offers set-as-wallpaper and share through a long-press context menu. onCreate sizes square
 * thumbnails from the display and gives a PhotoAdapter to the RecyclerView. Each PhotoViewHolder
 * sends taps to onItemClick and builds the context menu, whose group id (action) and item id
 * (position) onContextItemSelected reads back. Wallpaper requests first check the storage
 * permission, keeping the position in pendingPosition so onRequestPermissionsResult can resume
 * setWallpaper. setWallpaper either streams the asset to WallpaperManager or copies it out with
 * exportPhoto and offers a MediaStore URI to an attach-data chooser; wallpaperPending lets
 * WallpaperChangeReceiver show one success toast.
 */
package landator.front.doors;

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

/**
 * Implements ItemClickListener itself, so the adapter's view holders report taps straight back to
 * this activity.
 */
public class Gallery84476 extends AndromoActivity implements ItemClickListener
{
	/**
	 * Request code used by the rationale dialog's permission request; the wallpaper flow sets it
	 * to 2 so that path and the direct request both reach case 2 in onRequestPermissionsResult.
	 */
	int permissionRequestCode;
	/**
	 * -1 means not yet loaded; onCreate then reads the value from ContentPrefs.
	 */
	int indexStyle = -1;
	
	/**
	 * Static so the static nested PhotoViewHolder can read it when deciding whether to attach a
	 * context menu and which entries to add.
	 */
	private static boolean canShare                 = true;
	
	/**
	 * Evaluated once, when the class is first loaded.
	 */
	private static boolean   canSetWallpaper     = !WallpaperSupport.isDisabled();
	private int lastSelectedIndex = -1;
	/**
	 * True from just before a direct WallpaperManager.setStream until the wallpaper-changed
	 * broadcast arrives or the set fails.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Holds the chosen position across the asynchronous permission request.
	 */
	private int pendingPosition;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	private int thumbnailSize = 0;
	private int columnCount = 0;
	
	
	/**
	 * 0 gives a vertical list, 1 a grid with spacing decoration; any other value falls back to the
	 * list.
	 */
	private int layoutType = 1;
	
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registered at creation so the receiver is live for the whole life of the activity, not
		// only while it is visible.
		final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, filter);
		
		if (indexStyle == -1) {
			this.indexStyle = ContentPrefs.getIndexStyle(this);
		}
		setToolbarTitle(R.string.Gallery84476_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if(recyclerView != null) {
			final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			// Fit a whole number of square thumbnails across the screen width
			thumbnailSize = Math.min((display.getWidth()/3),(display.getHeight()/3));
			columnCount = ((display.getWidth())/(thumbnailSize));
			
			// Rounds the column count up when the width is not an exact multiple. Example:
			// 1000x1920 gives thumbnailSize 333 and 1000/333 = 3, but 3 < 3.003, so 4 columns;
			// 1080x1920 gives exactly 3.
			if(columnCount < (double)(display.getWidth())/(double)(thumbnailSize)) {
				columnCount++;
			}
			
			// Recomputed so the columns fill the width: 1000/4 = 250 pixels per square thumbnail.
			thumbnailSize = display.getWidth()/columnCount;
			
			// The item count comes from a fixed resource array, so content changes never resize
			// the RecyclerView.
			recyclerView.setHasFixedSize(true);
			
			switch (layoutType) {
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
			
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			
			if (layoutType == 1) {
				// Spacing decoration is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
			}
			
			recyclerView.setAdapter(adapter);
		}
		
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	
	PhotoAdapter adapter;
	
	@Override
	public void onItemClick(final int position)
	{
		try
		{
			// The detail activity is looked up by name; if the class cannot be found the tap does
			// nothing.
			final Class<?> cls = Class.forName("landator.front.doors.Gallery84476_Content");
			final Intent i = new Intent(this, cls);
			// If the detail activity is already on the back stack, the activities above it are
			// cleared instead of stacking another copy.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("index_position", position);
			ActivityLauncher.start(this, i);
		}
		catch (final ClassNotFoundException e)
		{
		}
	}

	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery84476_activity_title);
	}
	
	private String getPhotoPath(final int position)
	{
		// Builds the asset path for a position, e.g. entry "door.jpg" gives
		// "Gallery84476/gallery_582020_182190_84476/door.jpg"; an empty entry gives "", which
		// callers treat as nothing to do. position must be within the array.
		final String[] photoFiles = getResources().getStringArray(R.array.Gallery84476_photo_files);
		return !"".equals(photoFiles[position]) ? "Gallery84476/" + "gallery_582020_182190_84476" + "/" + photoFiles[position] : "";
	}
	
	@SuppressLint ("NewApi")
	private void setWallpaper(final int position)
	{
		if (canSetWallpaper)
		{
			// Before Gingerbread, unless the helper prefers a chooser, the asset is streamed
			// straight into the system wallpaper.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser())
			{
				final String path = getPhotoPath(position);
				if (path != "")
				{
					try
					{
						// Set before setStream so the wallpaper-changed broadcast that follows
						// finds it true; cleared again if opening or streaming fails.
						wallpaperPending = true;
						final InputStream is = getResources().getAssets().open(path);
						final WallpaperManager manager = WallpaperManager.getInstance(this);
						try
						{
							manager.setStream(is);
						}
						finally
						{
							is.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (final IOException ex)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (canSetWallpaper)
				{
					final String path = getPhotoPath(position);
					if (path != "")
					{
						final Uri uri = exportPhoto(position, canSetWallpaper);
						final File imageFile = new File(uri.getPath());
						final String filePath = imageFile.getAbsolutePath();
						// Looks for an existing MediaStore row with the same file path and reuses
						// its id; otherwise a row is inserted if the copied file exists.
						final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA+"=? ", new String[] {	filePath }, null);
						Uri imageUri = null;
						if (cursor != null && cursor.moveToFirst())
						{
							final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
							imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						}
						else if (imageFile.exists())
						{
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (cursor != null)
						{
							cursor.close();
						}
						if (imageUri != null)
						{
							// The read and write grant flags let the app chosen to set the image
							// open the MediaStore URI.
							final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(imageUri, "image/*");									
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try
							{
								startActivity(chooser);
							}
							catch (final ActivityNotFoundException ex)
							{

								// With no app able to take the image, either the helper's fallback
								// is shown or the asset is streamed directly, as in the
								// pre-Gingerbread branch.
								if (WallpaperHelper.hasFallback())
								{
									WallpaperHelper.showFallback(this);
								}
								else
								{
									try
									{
										if (path != "")
										{
											try
											{
												wallpaperPending = true;
												final InputStream is = getResources().getAssets().open(path);
												final WallpaperManager manager = WallpaperManager.getInstance(this);
												try
												{
													manager.setStream(is);
												}
												finally
												{
													is.close();
												}
												getActivityTitleForAnalytics();
											}
											catch (final IOException ex2)
											{
												wallpaperPending = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (final NullPointerException ignored)
									{
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	private Uri exportPhoto(final int position, final boolean isForWallpaper)
	{
		Uri uri = null;
		File file = null;
		final String path = getPhotoPath(position);
		if (path != "")
		{
			final Uri fileUri = Uri.parse(path);
			if (fileUri != null)
			{
				final String fileName = fileUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "door.jpg" gives ".jpg"; a name without one has none.
				final int dotIndex = fileName.lastIndexOf(".");
				String fileExt = dotIndex < 0 ? "" : fileName.substring(dotIndex);

				String name;
				if (isForWallpaper)
				{
					if (fileName != null && !"".equals(fileName))
					{
						name = "wallpaper";
						fileExt = dotIndex < 0 ? "" : fileName.substring(dotIndex);
					}
					else
					{
						name = "wallpaper";
						fileExt = ".jpg";
					}
				}
				else if (fileName != null && !"".equals(fileName))
				{
					name = fileName;
				}
				else
				{
					name = "image";
					fileExt = ".jpg";
				}
				File picturesDirectory = null;
				// From Froyo the public Pictures folder comes from the platform API; older builds
				// join the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
				}
				else
				{
					picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +	File.separator + "Front Doors");
				}
				if (picturesDirectory != null && !picturesDirectory.exists())
				{
					// Creates the folder on first export.
					picturesDirectory.mkdirs();
				}
				String parentPath;
				if (picturesDirectory != null)
				{
					parentPath = picturesDirectory.getAbsolutePath();
				}
				else
				{
					parentPath = null;
				}
				if (parentPath != null)
				{
					parentPath = uniqueFilePath(parentPath, name, fileExt);
				}
				if (parentPath != null)
				{
					uri = Uri.parse(parentPath);
					if (uri != null)
					{
						file = new File(uri.getPath());
					}
				}
				if (file != null)
				{
					try
					{
						// openFd works only for assets stored uncompressed in the package;
						// otherwise it throws, and the failed copy is removed and reported.
						copyAssetToFile(getResources().getAssets().openFd(path), file);
						// Asks the media scanner to index the new file so other apps can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
					catch (final IOException e)
					{
						e.printStackTrace();
						// Removes any partly written copy so a failed export leaves no broken
						// image behind.
						file.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}
	
	private static String uniqueFilePath(final String directory, final String name, final String extension)
	{
		int i = 0;
		String fileName = name + extension;
		File file = new File(directory, fileName);

		while (file.exists())
		{
			i++;
			fileName = name + i + extension;
			file = new File(directory, fileName);
		}

		return "file://" + directory + File.separator + fileName;
	}
	
	/**
	 * Streams the asset into the file through an 8 KB buffer; read and write errors are printed
	 * and rethrown so exportPhoto can delete the file and report the failure.
	 */
	private static void copyAssetToFile(final AssetFileDescriptor assetFileDescriptor, final File file)
	throws IOException
	{
		InputStream is = null;
		OutputStream os = null;
		try
		{
			final byte[] buffer = new byte[8192];
			is = new BufferedInputStream(assetFileDescriptor.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(file));
			int count;
			// read returns -1 at end of stream; each pass writes only the count bytes actually
			// read.
			while ((count = is.read(buffer)) != -1)
			{
				os.write(buffer, 0, count);
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@SuppressWarnings ("deprecation")
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * The item id carries the adapter position and the group id the action (1 wallpaper, 3 share),
	 * both set in onCreateContextMenu; group 2 is consumed with no action.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		final int position = item.getItemId();
		if (position != RecyclerView.NO_POSITION)
		{
			switch (item.getGroupId())
			{
				case 1: //set wallpaper
				{
					if (canSetWallpaper)
					{
						// Stores the position because, once a permission request starts, the
						// result arrives later in onRequestPermissionsResult.
						this.permissionRequestCode = 2;
						pendingPosition = position;
						if (ContextCompat.checkSelfPermission (this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When a rationale is due, a dialog asks first; only its positive
							// button requests the permission, and cancel leaves the wallpaper
							// unset.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								final String message = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										switch (which){
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery84476.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
												break;
										}
									}
								};
								final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
							}
						} else {
							// Permission already held, so the wallpaper is set at once.
							setWallpaper(pendingPosition);
						}
					}
					return true;
				}
				case 2:
				{
					
					return true;
				}
				case 3: //share
				{
					if (canShare)
					{
						// shareContent returns null when the photo path is empty, so nothing is
						// started.
						final Intent intent = shareContent(position);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					return true;
				}
			}

			return super.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds a share chooser whose stream is a content URI serving the asset path through the
	 * app's FileAssetProvider authority; the type is always image/jpeg.
	 */
	private Intent shareContent(int position)
	{
		Intent intent = null;
		if (canShare)
		{
			final Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			final String path = getPhotoPath(position);
			if (path != ""){
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + path));
				intent = Intent.createChooser(shareIntent, getString(R.string.share_using));	
			}
		}
		return intent;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
		// Only code 2 is handled here; an empty result (a cancelled request) or a denial leaves
		// the wallpaper unset, and other codes go to the superclass.
		switch (requestCode) {
			case 2:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setWallpaper(pendingPosition);
				}
				return;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	private final class WallpaperChangeReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			// Toasts only when this activity started a direct set, then clears the flag so later
			// wallpaper changes from elsewhere show nothing.
			if (wallpaperPending){
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * Binds one square thumbnail per entry of the index-files array; item count and bound paths
	 * both come from that array.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			private ItemClickListener listener;
			ImageView thumbnail = null;
			
			public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener)
			{
				super(itemView);
				this.listener = listener;
				itemView.setOnClickListener(this);
				
				// The context menu listener is attached only when at least one of its actions is
				// enabled.
				if (canShare || canSetWallpaper) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Sizes the thumbnail as a square of thumbSize pixels on each side.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}
			
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					// The position reflects the adapter's current data and is passed on to the
					// listener unchanged.
					int position = getAdapterPosition();
					listener.onItemClick(position);
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
			{	
				final int position = this.getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// The position is stored as the item id and the action as the group id, which
					// onContextItemSelected reads back.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
		

		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		private ItemClickListener clickListener;
		String[] photoIndexFiles;
		/**
		 * A separate array from the one getPhotoPath reads; both are indexed by the same adapter
		 * position.
		 */
		int indexFilesResId = R.array.Gallery84476_photo_index_files;
		Resources resources;
		private int thumbSize;
		
		public PhotoAdapter(final Context context, int thumbSize, ItemClickListener listener)
		{
			this.inflater = LayoutInflater.from(context);
			this.imageLoader = ImageLoader.getInstance(context);
			this.resources = context.getResources();
			this.photoIndexFiles = resources.getStringArray(indexFilesResId);
			this.thumbSize = thumbSize;
			this.clickListener = listener;
		}
		
		@Override
		public int getItemCount()
		{
			return photoIndexFiles.length;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			PhotoViewHolder vh = (PhotoViewHolder) holder;
			if (vh != null && vh.thumbnail != null) {
				// The tag records the path this view is waiting for; when the loader returns a
				// drawable at once it is shown and the tag is cleared.
				final String photoPath ="Gallery84476/gallery_582020_182190_84476/" + photoIndexFiles[position];
				final ImageLoadCallback callback = new ImageLoadCallback(vh.thumbnail, photoPath);
				vh.thumbnail.setTag(photoPath);
				final BitmapDrawable drawable = imageLoader.loadDrawable(photoPath, callback);
				if (drawable != null) {
					vh.thumbnail.setImageDrawable(drawable);
					vh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			// Inflated with the parent for layout parameters but not attached; RecyclerView
			// attaches it itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view, thumbSize, clickListener);
		}
	}
}
