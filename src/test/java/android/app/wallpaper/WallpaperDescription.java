package android.app.wallpaper;

/**
 * Placeholder for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names in its
 * method signatures; the SDK 35 android-all jar lacks it, so without it WallpaperManager can't load.
 */
public final class WallpaperDescription {
}
