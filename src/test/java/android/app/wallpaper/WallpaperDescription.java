package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature,
 * and SDK 35 lacks it, so WallpaperManager cannot load in tests without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
