/*
 * Wallpaper targets: the home screen, the lock screen, or both.
 */
package iso.gallery.util;

public enum TypeScreen {
    HOME,
    LOCK,
    HOME_LOCK
}
