package android.app.wallpaper;

/**
 * Stand-in for a class that Android 16 added and that Robolectric 4.18.1's wallpaper shadow names
 * in a method for that version. The host's Android 15 lacks it, so without this the shadow, and
 * with it WallpaperManager, failed to load. Nothing here uses it.
 */
public final class WallpaperDescription {
}
