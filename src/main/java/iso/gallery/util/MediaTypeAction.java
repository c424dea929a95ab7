/*
 * Actions a media menu can report: share, ask before deleting, or delete.
 */
package iso.gallery.util;

public enum MediaTypeAction {
    SHARE,
    SHOW_DIALOG_DELETE,
    DELETE
}
