/*
 * Shows a grid of bundled photo assets and lets the user open one, set it as wallpaper or share
 * it. onCreate sizes square thumbnails from the display and wires up PhotoIndexAdapter. Its view
 * holders report taps to onItemClick and build a context menu whose group id (1 for wallpaper, 3
 * for share) and item id (the adapter position) are decoded in onContextItemSelected. A wallpaper
 * request first passes a WRITE_EXTERNAL_STORAGE check with request code 2, which
 * onRequestPermissionsResult resumes using pendingItemId. The wallpaperPending flag, raised before
 * a direct WallpaperManager set, is cleared by WallpaperChangeReceiver when it shows the success
 * toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery84481 extends landator.front.doors.AndromoActivity implements ItemClickListener {
	PhotoIndexAdapter adapter;
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	/**
	 * Static, so one checker is shared by every instance of this screen; only isParentReachable
	 * consults it.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
	private int selectedIndex = -1;
	/**
	 * Set to 2 before asking for storage permission and passed as the request code by the
	 * rationale dialog, matching the only code onRequestPermissionsResult handles.
	 */
	int pendingRequestCode;
	/**
	 * Adapter position kept across the asynchronous permission request, so setAsWallpaper can run
	 * for the right photo once permission is granted.
	 */
	private int pendingItemId;
	/**
	 * Raised just before a direct WallpaperManager set and lowered on IOException or by the change
	 * receiver; it decides whether a wallpaper-changed broadcast produces the success toast.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * Evaluated once when the class loads; it gates the wallpaper context-menu entry, the group-1
	 * handler and setAsWallpaper itself.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static boolean shareEnabled = true;
	private int itemWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects a GridLayoutManager with spacing decoration in onCreate; 0 or any other value
	 * gives a plain vertical list.
	 */
	private int layoutType = 1;
	/**
	 * -1 means the style has not been read yet; onCreate fills it from ContentPrefs only in that
	 * case.
	 */
	int contentMode = -1;
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	private Uri exportPhotoToPictures(int itemIndex, boolean isWallpaper) {
		Uri uri = null;
		File fileTarget = null;
		String assetPath = getPhotoAssetPath(itemIndex);
		Uri assetUri;
		if ((assetPath != "") && ((assetUri = Uri.parse(assetPath)) != null)) {
			String filename = assetUri.getLastPathSegment();
			// The extension keeps its dot: "door1.png" yields ".png", and a name without a dot
			// yields "".
			String extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
			// In wallpaper mode the original extension is kept but the base name becomes
			// "wallpaper". For example, "door1.png" is saved as wallpaper.png, or as
			// wallpaper1.png if that name is taken.
			if (isWallpaper) {
				if ((filename == null) || ("".equals(filename))) {
					filename = "wallpaper";
					extension = ".jpg";
				} else {
					extension = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				}
			} else {
				if ((filename == null) || ("".equals(filename))) {
					filename = "image";
					extension = ".jpg";
				}
			}
			File destDir;
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Front Doors");
			} else {
				// Below Android 2.2: <external storage>/Pictures/Front Doors
				destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Front Doors"
				);
			}
			// Creates the folder on demand so that the FileOutputStream in copyStream has a parent
			// directory to write into.
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			String destPath = destDir.getAbsolutePath();
			if (destPath != null) {
				destPath = uniqueFileUri(destPath, filename, extension);
			}
			if (destPath != null) {
				uri = Uri.parse(destPath);
				if (uri != null) {
					fileTarget = new File(uri.getPath());
				}
			}
			if (fileTarget != null) {
				try {
					AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetPath);
					copyStream(afd, fileTarget);
					// The scan request lets gallery apps and the media store pick up the new file,
					// which setAsWallpaper then looks up by its DATA path.
					sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						uri
					));
				} catch (IOException e) {
					e.printStackTrace();
					fileTarget.delete();
					// Export failures reuse the wallpaper-failure message, because this export is
					// also the first step of the wallpaper chooser path.
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
		return uri;
	}
	
	private static String uniqueFileUri(String path, String filename, String extension) {
		String result = filename + extension;
		File file = new File(path, result);
		int i = 0;
		while (file.exists()) {
			i += 1;
			result = filename + String.valueOf(i) + extension;
			file = new File(path, result);
		}
		return "file://" + path + File.separator + result;
	}

	/**
	 * Copies a resource from the asset directory to the specified target file.
	 * 
	 * @param afd an {@link AssetFileDescriptor} object representing the
	 * resource to copy.
	 * @param target the {@link File} object representing the destination file.
	 * @throws IOException thrown if there is an exception while copying.
	 */
	private static void copyStream(AssetFileDescriptor afd, File target) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			// The file is copied in 8 KB chunks; the buffered streams add a second layer of
			// buffering on top.
			final byte[] buffer = new byte[8192];
			in = new BufferedInputStream(afd.createInputStream());
			int read = 0;
			out = new BufferedOutputStream(new FileOutputStream(target));
			while ( ( read = in.read(buffer) ) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown after logging so that exportPhotoToPictures can delete the
			// partial target and show its toast.
			throw e;
		} finally {
			// Both streams are closed here on success and on failure, input first, so the
			// descriptor's stream is released even when writing fails.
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
	 * Maps an adapter position to an asset path through the Gallery84481_photo_files array. A
	 * blank entry yields "", which every caller treats as "no photo". Thumbnails come from a
	 * different array, Gallery84481_photo_index_files, at the same position, so the two arrays
	 * must stay index-aligned. An index beyond the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath(int itemIndex) {
		String assetPath = "";
		String[] photoFiles = this.getResources().getStringArray(
			R.array.Gallery84481_photo_files
		);
		if (!"".equals(photoFiles[itemIndex])) {
			assetPath = "Gallery84481/" + "gallery_582020_182190_84481/" + photoFiles[itemIndex];
		}
		return assetPath;
	}
	
	/**
	 * Has two routes. Before Gingerbread, unless WallpaperHelper prefers a chooser, it streams the
	 * asset straight into WallpaperManager. Otherwise it exports a copy, resolves a media-store
	 * content URI and offers an ACTION_ATTACH_DATA chooser. A direct set is used as the last
	 * resort when no activity can take the chooser and WallpaperHelper has no fallback.
	 */
	@SuppressWarnings({ "deprecation", "resource" })
	private void setAsWallpaper(int itemIndex) {
		if (!wallpaperEnabled) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.prefersChooser()) {
			String assetPath = getPhotoAssetPath(itemIndex);
			if (assetPath != "") {
				try {
					// The flag is raised before setStream so that the wallpaper-changed broadcast
					// this triggers is recognised as ours and produces the success toast.
					wallpaperPending = true;
					InputStream in = this.getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(in);
					} finally {
						in.close();
					}
					getActivityTitleForAnalytics();
					return;
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(
							this,
							R.string.failed_to_set_wallpaper,
							Toast.LENGTH_LONG
					).show();
				}
			}
		} else {
			if (wallpaperEnabled) {
				String assetPath = getPhotoAssetPath(itemIndex);
				if (assetPath != "") {
					// wallpaperEnabled is true on this branch, so the export always names the copy
					// "wallpaper" plus the original extension.
					Uri wallpaperUri = exportPhotoToPictures(itemIndex, wallpaperEnabled);
					File fileTarget = null;
					Uri targetUri = null;
					fileTarget = new File(wallpaperUri.getPath());
					String filePath = fileTarget.getAbsolutePath();
					// Look the file up in the media store, inserting it if missing
					ContentValues values = null;
					String[] pictureProjection = {
						MediaStore.Images.ImageColumns._ID
					};
					// Looks for an existing media-store row whose DATA column equals the exported
					// path, so that repeated exports reuse the row id instead of inserting a
					// duplicate.
					Cursor cursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						pictureProjection,
						MediaStore.Images.ImageColumns.DATA + "=? ",
						new String[] {filePath}, null
					);
					if (cursor != null && cursor.moveToFirst()) {
						int pictureId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
						targetUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							String.valueOf(pictureId));
					} else {
						// A new row is inserted only when the exported file exists; otherwise
						// targetUri stays null and no chooser is shown.
						if (fileTarget.exists()) {
							values =
								new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							targetUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values
							);
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (targetUri != null) {
						// Launch crop/set wallpaper activity
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(targetUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// The read and write grants let the chosen app open the media-store URI
						// without holding storage permission itself.
						intent.addFlags(
							Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION
						);
						Intent chooserIntent = Intent.createChooser(
								intent,
								getString(R.string.set_as_chooser_title)
						);
						// The chooser is started in a new task, and only this path never raises
						// wallpaperPending, so it ends without the success toast.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException anfe) {
							if (WallpaperHelper.hasFallback()) {
								WallpaperHelper.showFallback(this);
							} else {
								// Any NullPointerException from the direct set is swallowed, so
								// the user simply sees nothing happen.
								try {
									// Fall back to setting the wallpaper directly
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											InputStream in = this.getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(in);
											} finally {
												in.close();
											}
											getActivityTitleForAnalytics();
											return;
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(
													this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG
											).show();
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
	 * Loads the detail screen by class name and passes the tapped position as "index_position".
	 * CLEAR_TOP reuses an existing instance on the back stack. If the class is missing the tap is
	 * silently ignored.
	 */
	@Override
	public void onItemClick(int itemIndex) {
		Class<?> destActivityClass;
		try {
			if ((destActivityClass =
				Class.forName("landator.front.doors.Gallery84481_Content")) != null) {
				Intent intent = new Intent(this, destActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("index_position", itemIndex);
				ActivityLauncher.start(this, intent);
			}
		} catch (ClassNotFoundException cnfe) {
		}
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery84481_activity_title);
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
	
	/**
	 * Reachability is delegated to the shared static checker with the "material" style key.
	 */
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
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver is registered for the whole activity lifetime and unregistered in
		// onDestroy, so these two calls must stay paired.
		registerReceiver(wallpaperReceiver, ifilter);
		if (contentMode == -1) {
			contentMode = ContentPrefs.getIndexStyle(this);
		}
		setToolbarTitle(R.string.Gallery84481_activity_title);
		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The cell width starts at a third of the shorter screen side and the column count is
			// rounded up to fill the width. Portrait 1080x1920 gives min(360, 640)=360 and 3
			// columns of 360. Landscape 1920x1080 gives 360, 1920/360=5.33, so 6 columns of
			// 1920/6=320.
			itemWidth = 
					Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount =
					display.getWidth() / itemWidth;
			// Integer division truncates, so comparing it with the exact quotient detects a
			// remainder and adds a column rather than leaving a gap.
			if (spanCount < (double) display.getWidth() / itemWidth) {
				spanCount += 1;
			}
			// Recomputed so that the columns divide the width exactly; this final value is the
			// thumbnail size handed to the adapter.
			itemWidth = display.getWidth() / spanCount;
			
			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 1: {
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				}
				case 0: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
				default: {
					layoutManager = new LinearLayoutManager(this);
					break;
				}
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter =
					new PhotoIndexAdapter(
						this, itemWidth,
						this
					);
			// Spacing decoration only makes sense between grid cells, so the list layout gets
			// none.
			if (layoutType == 1) {
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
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
	
	@SuppressWarnings("unused")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Codes other than 2 belong to the base activity. For code 2, a denied or empty result
		// silently drops the pending wallpaper request.
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setAsWallpaper(pendingItemId);
		}
	}
	
	@SuppressWarnings({ "deprecation", "static-access" })
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// The state is stored before any request, because the permission result
					// arrives later in onRequestPermissionsResult.
					this.pendingRequestCode = 2;
					this.pendingItemId = position;
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							// Explain why the permission is needed; the positive
							// button requests it again.
							String message = this.getString(
								R.string.file_save_permission_request
							);
							// Both buttons share this listener, and only the positive one
							// re-requests the permission.
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which != DialogInterface.BUTTON_POSITIVE) {
										return;
									}
									ActivityCompat.requestPermissions(
										Gallery84481.this,
										new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
										pendingRequestCode
									);
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							// No explanation needed, we can request the permission.
							ActivityCompat.requestPermissions(
								this,
								new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
								2
							);
						}
					} else {
						// Permission is already held, so the wallpaper is set immediately.
						setAsWallpaper(pendingItemId);
					}
				}
				// Group 1 is reported as consumed even when wallpaper support is disabled.
				return true;
			case 2:
				// No menu entry built in this class uses group 2, so it simply counts as handled.
				break;
			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String photoPath = getPhotoAssetPath(position);
						if (photoPath != "") {
							// Shares through a content URI with the provider authority followed by
							// the asset path, so the receiving app reads the asset without any
							// file copy. The MIME type is fixed to JPEG regardless of the file's
							// extension.
							sendIntent.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse("content://" +
									"landator.front.doors.provider.FileAssetProvider" + "/" + photoPath
								)
							);
							shareIntent =
									Intent.createChooser(
										sendIntent, 
										getString(R.string.share_using)
									);
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
						return true;
					}
				}
				// Reached when sharing is disabled or the asset path is empty; the item is still
				// reported as handled.
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Ignores wallpaper changes unless wallpaperPending is set. Changes made by other apps, or
	 * through the chooser path, therefore produce no toast.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(
						context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG
				).show();
				wallpaperPending = false;
			}
		}
	};
	
	
	@SuppressWarnings("unused")
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {
		private final LayoutInflater inflater;
		private ImageLoader imageLoader = null;
		Resources resources;
		String[] photoFiles;
		int photoFilesResId = R.array.Gallery84481_photo_index_files;
		private int thumbnailSize;
		private ItemClickListener listener;
		
		public PhotoIndexAdapter(Context context, int thumbnailSize,
				ItemClickListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesResId);
			this.thumbnailSize = thumbnailSize;
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
			if ((viewHolder == null) || (viewHolder.thumbnail == null)) {
				return;
			}
			// The asset path is built from the index array with the same folder prefix that
			// getPhotoAssetPath uses for the full-size files.
			final String photoFile = "Gallery84481/" + "gallery_582020_182190_84481/" + photoFiles[position];
			ImageLoadCallback imageCallback =
				new ImageLoadCallback(viewHolder.thumbnail, photoFile);
			// The tag records which asset this recycled view is waiting for, and ImageLoadCallback
			// receives the same view and path. When the loader returns a drawable synchronously,
			// it is shown at once and the tag is cleared.
			viewHolder.thumbnail.setTag(photoFile);
			BitmapDrawable drawable = imageLoader.loadDrawable(
				photoFile,
				imageCallback
			);
			if (drawable != null) {
				viewHolder.thumbnail.setImageDrawable(drawable);
				viewHolder.thumbnail.setTag(null);
			}
		}

		@Override
		public int getItemCount() {
			// The item count follows the index array alone, so the full-size array must have at
			// least as many entries.
			return photoFiles.length;
		}

		@Override
		public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			// Every holder gets the same cell size computed in onCreate and the activity as its
			// click listener.
			PhotoViewHolder viewHolder = new PhotoViewHolder(view, thumbnailSize, listener);
			return viewHolder;
		}
		
		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener listener;

			public PhotoViewHolder(View view, int thumbnailSize,
					ItemClickListener listener) {
				super(view);
				this.listener = listener;
				view.setOnClickListener(this);
				// The context menu is attached only when at least one of its two actions is
				// available.
				if (wallpaperEnabled || shareEnabled) {
					view.setOnCreateContextMenuListener(this);
				}
				if ((thumbnail =
					view.findViewById(R.id.thumbnail)) != null) {
					// The thumbnail is forced to a square of the computed cell size so that the
					// grid columns line up.
					thumbnail.setLayoutParams(
						new LinearLayout.LayoutParams(
							thumbnailSize,
							thumbnailSize
						)
					);
				}
			}

			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The current adapter position is passed on unchanged, including NO_POSITION
					// if the holder has been unbound.
					int photoIndex = getAdapterPosition();
					listener.onItemClick(photoIndex);
				}
			}

			@Override
			public void onCreateContextMenu(android.view.ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The position becomes the menu item id, and the groups 1 (wallpaper) and 3
				// (share) are the values onContextItemSelected switches on.
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
