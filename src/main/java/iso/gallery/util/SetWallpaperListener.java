/*
 * Callback that reports which screens, as a TypeScreen, the wallpaper should be set on.
 */
package iso.gallery.util;

public interface SetWallpaperListener {
    public void onButtonSetWallpaperClicked(TypeScreen typeScreen);
}
