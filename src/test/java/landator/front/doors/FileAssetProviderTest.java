package landator.front.doors;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share URI is served. Reading a shared photo is checked with every Share, in
 * WallpaperAndShareRules; here, what the provider answers for a path that names no photo.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test(expected = FileNotFoundException.class)
    public void aPathThatNamesNoAssetIsNotFound() throws Exception {
        resolver.openInputStream(Uri.parse("content://landator.front.doors.provider.FileAssetProvider/Gallery84476/missing.jpg"));
    }

    @Test
    public void photosAreJpeg() {
        assertEquals("image/jpeg", resolver.getType(Uri.parse("content://landator.front.doors.provider.FileAssetProvider/Gallery84476/gallery_582020_182190_84476/red_door.jpg")));
    }
}
