/*
 * A read-only content provider that opens the app asset named by a content URI's path as an
 * AssetFileDescriptor and reports every URI as JPEG. Query, insert, delete and update do nothing
 * and return null or 0.
 */
package landator.front.doors.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's photo assets to the apps that a photo is shared with: the URI path names the
 * asset, e.g. content://landator.front.doors.provider.FileAssetProvider/Gallery84476/.../door.jpg.
 */
public class FileAssetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash: path /Gallery84476/x/door.jpg becomes the asset path
        // Gallery84476/x/door.jpg.
        final String assetPath = uri.getPath().substring(1);
        try {
            return getContext().getAssets().openFd(assetPath);
        } catch (IOException e) {
            // Any read failure reaches the caller as FileNotFoundException, which is what a
            // resolver reports for an unknown path.
            throw new FileNotFoundException("No asset " + assetPath);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Constant, so an unknown path is typed as JPEG too.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
