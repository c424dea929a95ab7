/*
 * Callback that reports the id of the sticker the user picked.
 */
package iso.gallery.util;

public interface StickerListener {
    public void onStickerClicked(int stickerId);
}
