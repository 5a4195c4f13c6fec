package landator.front.doors;

import android.app.Activity;
import android.content.Intent;

/**
 * The app's settings for how a photo becomes the wallpaper.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether old platforms also go through the "set as" chooser instead of WallpaperManager.
     */
    public static boolean prefersChooser() {
        return false;
    }

    /**
     * Whether the system's wallpaper picker is opened when no app takes "set as"; when false the
     * photo is set straight away.
     */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Activity activity) {
        ActivityLauncher.start(activity, new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
