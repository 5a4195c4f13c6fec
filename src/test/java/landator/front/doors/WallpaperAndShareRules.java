/*
 * Holds the tests for Set as wallpaper and Share that apply to any screen offering them. Each
 * subclass supplies how to open its screen, how to choose each action and which asset photo they
 * act on. Before every test the app is fetched, the image loader is reset and the screen is opened
 * again. The tests control the storage permission through Robolectric shadows and read back the
 * chooser intent the screen starts. They then check the exported copies in the public Pictures
 * folder, their media store rows, and the share URI together with the bytes readable through it.
 */
package landator.front.doors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The rules that Set as wallpaper and Share rest on, the same on every screen that offers them.
 */
public abstract class WallpaperAndShareRules {
    /**
     * Writing the copy into public Pictures depends on this permission; each test either grants it
     * or leaves it missing.
     */
    protected static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Both fields are set in openScreen before every test, and subclasses may use them.
     */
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

    /**
     * The image loader is reset before open(), so the screen of one test starts from the same
     * loader state as the others.
     */
    @Before
    public void openScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppDriver.resetImageLoader();
        screen = open();
    }

    /**
     * Takes the last intent the screen started and requires it to be a chooser. It returns the
     * wrapped EXTRA_INTENT, which is the intent the chooser would deliver. If the screen started
     * anything else, the test fails here.
     */
    protected Intent startedChooser() {
        final Intent chooser = AppDriver.startedIntent(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Checks the share of the photo, and that the app that receives it can read it. */
    protected void assertShared(Intent send) throws IOException {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse("content://landator.front.doors.provider.FileAssetProvider/" + photoPath()), stream);
        try (InputStream asset = app.getAssets().open(photoPath());
             InputStream shared = app.getContentResolver().openInputStream(stream)) {
            // Equal bytes show that the receiving app, reading through the content resolver, gets
            // exactly the asset file.
            assertArrayEquals(readAll(asset), readAll(shared));
        }
    }

    protected static File exportFolder() {
        // Every Set as wallpaper copy is expected in this folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Front Doors");
    }

    /** The URI of the one media store row that holds the file's path. */
    protected Uri mediaRow(File file) {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{file.getAbsolutePath()}, null)) {
            // The count must be exactly 1. Zero means the copy was never registered, and two means
            // it was registered twice. The returned URI is EXTERNAL_CONTENT_URI followed by the
            // row's _id.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, rows.getString(0));
        }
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
        // The first copy made on a fresh screen is named wallpaper.jpg.
        final File copy = new File(exportFolder(), "wallpaper.jpg");
        // The Set as intent must carry the media store URI of the copy, not a file path.
        assertEquals(mediaRow(copy), attach.getData());
        try (InputStream asset = app.getAssets().open(photoPath())) {
            assertArrayEquals(readAll(asset), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void missingPermissionIsRequestedAndOnlyAGrantSetsTheWallpaper() {
        chooseWallpaper();
        final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The screen must ask with request code 2, the code its results are matched on later.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppDriver.startedIntent(screen).getAction());

        // A denial and an empty result, which is what a cancelled request delivers, must both
        // start nothing.
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[0]);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The grant is also made in the shadow, so the permission state the app reads agrees with
        // the granted result that follows.
        shadowOf(app).grantPermissions(STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_ATTACH_DATA, startedChooser().getAction());
    }

    @Test
    public void afterADenialTheRationaleAsksAgainOnlyFromItsPositiveButton() {
        // With the rationale flag on, the screen shows an explanation dialog instead of requesting
        // the permission at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        chooseWallpaper();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(screen).getLastRequestedPermission());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted, so a request made after the negative button would
        // be visible here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getLastRequestedPermission());

        // Choosing again shows the dialog again, and only its positive button leads to the
        // request.
        chooseWallpaper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
    }

    @Test
    public void repeatedSetsKeepEarlierCopiesEachWithItsOwnRow() {
        shadowOf(app).grantPermissions(STORAGE);
        // Each further choice must pick the next numbered name instead of overwriting
        // wallpaper.jpg. Because mediaRow requires one row per path, each copy needs a row of its
        // own.
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg", "wallpaper2.jpg"}) {
            chooseWallpaper();
            final File copy = new File(exportFolder(), name);
            assertTrue(copy.exists());
            assertEquals(mediaRow(copy), startedChooser().getData());
        }
    }

    @Test
    public void anExistingMediaStoreRowIsReused() {
        final File copy = new File(exportFolder(), "wallpaper.jpg");
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, copy.getAbsolutePath());
        // A row for the path exists before any copy is made. The screen must find and reuse it
        // rather than insert a second one.
        final Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(app).grantPermissions(STORAGE);
        chooseWallpaper();
        assertEquals(row, startedChooser().getData());
        // mediaRow's count check would catch a second row for the same path.
        assertEquals(row, mediaRow(copy));
    }

    /** With no app for "set as", the photo is set directly and its change toasts once. */
    @Test
    public void aDirectSetToastsOnceAndOtherChangesStaySilent() {
        // A wallpaper change that the screen did not cause must not toast.
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(app).grantPermissions(STORAGE);
        // With activity checking on, Robolectric finds no app for Set as, so the screen takes the
        // direct path.
        shadowOf(app).checkActivities(true);
        chooseWallpaper();
        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        screen.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1, so a later change after the direct set does not toast again.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** An empty entry in a photo_files array is no photo: it is neither set as wallpaper nor shared. */
    @Test
    @Config(shadows = EmptyPhotoEntries.class)
    public void anEmptyPhotoEntryIsNeitherSetNorShared() {
        shadowOf(app).grantPermissions(STORAGE);
        chooseWallpaper();
        chooseShare();
        // Neither action may start any activity, including a chooser or a permission request.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Reads every entry of the photo_files arrays as an empty item reads: an empty string, but not the "" literal. */
    @Implements(Resources.class)
    public static class EmptyPhotoEntries extends ShadowResources {
        /**
         * The real Resources instance this shadow wraps, needed to reach the unshadowed method.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected String[] getStringArray(int id) {
            // The @Direct reflector calls the real getStringArray, bypassing this shadow, which
            // would otherwise call itself without end.
            final String[] entries = reflector(RealResources.class, resources).getStringArray(id);
            // Only arrays whose resource entry name ends in _photo_files are emptied; every other
            // array is returned as read.
            if (resources.getResourceEntryName(id).endsWith("_photo_files")) {
                for (int i = 0; i < entries.length; i++) {
                    // A new String object equals "" by content but is a different reference from
                    // the literal, so the screen must test emptiness by content.
                    entries[i] = new String();
                }
            }
            return entries;
        }

        @ForType(Resources.class)
        interface RealResources {
            @Direct
            String[] getStringArray(int id);
        }
    }

    /**
     * Reads in 8192-byte chunks until read returns -1 and returns every byte read. An empty stream
     * gives an empty array. The caller closes the stream.
     */
    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
