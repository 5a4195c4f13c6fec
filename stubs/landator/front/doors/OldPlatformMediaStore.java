/*
 * Stand-in for the media store of Android before 10, which takes image rows by file path (_data),
 * as Set as wallpaper needs: Robolectric's SDK 35 media store refuses _data. It keeps its rows in
 * memory and does only what the app calls: insert a row by its path, and query the _id of the rows
 * that hold a path (the app's "_data=? " selection). Whatever starts the app registers it under
 * MediaStore.AUTHORITY as the host's media store.
 */
package landator.front.doors;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class OldPlatformMediaStore extends ContentProvider {
    /** The _data of each row; a row's _id is its place here, counted from 1. */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).equals(selectionArgs[0])) {
                rows.addRow(new Object[]{i + 1});
            }
        }
        return rows;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        paths.add(values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, paths.size());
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
