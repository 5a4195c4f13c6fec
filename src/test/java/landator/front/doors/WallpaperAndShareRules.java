package landator.front.doors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules that Set as wallpaper and Share rest on, the same on every screen that offers them.
 */
public abstract class WallpaperAndShareRules {
    protected static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    protected Application app;
    protected AndromoActivity screen;

    /** Starts the screen from the launcher. */
    protected abstract AndromoActivity open() throws Exception;

    /** Chooses Set as wallpaper for the photo that the screen acts on. */
    protected abstract void chooseWallpaper();

    /** Chooses Share for that photo. */
    protected abstract void chooseShare();

    /** The asset path of that photo. */
    protected abstract String photoPath();

    protected MediaStoreOfOldPlatforms media;

    @Before
    public void openScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        media = Robolectric.buildContentProvider(MediaStoreOfOldPlatforms.class).create(MediaStore.AUTHORITY).get();
        AppDriver.resetImageLoader();
        screen = open();
    }

    protected Intent startedChooser() {
        final Intent chooser = AppDriver.startedIntent(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Checks the share of the photo, and that the app that receives it can read it (job 6). */
    protected void assertShared(Intent send) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + photoPath()), stream);
        try (InputStream asset = app.getAssets().open(photoPath());
             InputStream shared = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(readAll(asset), readAll(shared));
        }
    }

    protected static File exportFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Front Doors");
    }

    @Test
    public void shareSendsTheProviderUriOfThePhoto() throws IOException {
        chooseShare();
        assertShared(startedChooser());
    }

    @Test
    public void grantedPermissionCopiesThePhotoAndOffersSetAs() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        chooseWallpaper();

        final Intent attach = startedChooser();
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        final File copy = new File(exportFolder(), "wallpaper.jpg");
        assertEquals(copy.getAbsolutePath(), media.insertedPath);
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), attach.getData());
        try (InputStream asset = app.getAssets().open(photoPath())) {
            assertArrayEquals(readAll(asset), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void missingPermissionIsRequestedAndOnlyAGrantSetsTheWallpaper() {
        chooseWallpaper();
        final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.startedIntent(screen).getAction());

        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());

        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, startedChooser().getAction());
    }

    @Test
    public void afterADenialTheRationaleAsksAgainOnlyFromItsPositiveButton() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        chooseWallpaper();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getLastRequestedPermission());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());

        chooseWallpaper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
    }

    @Test
    public void repeatedSetsKeepEarlierCopies() {
        shadowOf(app).grantPermissions(STORAGE);
        chooseWallpaper();
        chooseWallpaper();
        chooseWallpaper();
        assertTrue(new File(exportFolder(), "wallpaper.jpg").exists());
        assertTrue(new File(exportFolder(), "wallpaper1.jpg").exists());
        assertTrue(new File(exportFolder(), "wallpaper2.jpg").exists());
    }

    @Test
    public void anExistingMediaStoreRowIsReused() {
        media.existingRow = 42;
        shadowOf(app).grantPermissions(STORAGE);
        chooseWallpaper();
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"), startedChooser().getData());
        assertEquals(new File(exportFolder(), "wallpaper.jpg").getAbsolutePath(), media.queriedPath);
        assertNull(media.insertedPath);
    }

    /** Job 7: with no app for "set as", the photo is set directly and its change toasts once. */
    @Test
    public void aDirectSetToastsOnceAndOtherChangesStaySilent() {
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        chooseWallpaper();
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The media store of the platforms before Android 10, on which this path runs: it takes rows
     * by file path (_data), which Robolectric's SDK 35 media store refuses.
     */
    public static class MediaStoreOfOldPlatforms extends ContentProvider {
        Integer existingRow;
        String queriedPath;
        String insertedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            queriedPath = selectionArgs[0];
            final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            if (existingRow != null) {
                rows.addRow(new Object[]{existingRow});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            insertedPath = values.getAsString(MediaStore.Images.Media.DATA);
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
