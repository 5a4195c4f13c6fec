package landator.front.doors;

/**
 * The app's setting for the Set as wallpaper action.
 */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * False: every screen offers Set as wallpaper.
     */
    public static boolean isDisabled() {
        return false;
    }
}
