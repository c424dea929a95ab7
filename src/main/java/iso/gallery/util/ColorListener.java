package iso.gallery.util;

/**
 * Reports a picked color together with the current text size.
 */
public interface ColorListener {
    public void onColorClicked(int colorCode, int currentTextSize);
}
