package iso.gallery.util;

/**
 * Reports a picked color together with its position in the row.
 */
public interface ColorListener {
    public void onColorClicked(int colorCode, int position);
}
