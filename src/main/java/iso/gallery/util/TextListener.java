package iso.gallery.util;

/**
 * Reports the edited text along with its colour.
 */
public interface TextListener {
    public void onTextChanged(String newText, int color);
}
