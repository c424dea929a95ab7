/*
 * Callback that reports the emoji string the user picked.
 */
package iso.gallery.util;

public interface EmojiListener {
    public void onEmojiClicked(String emoji);
}
