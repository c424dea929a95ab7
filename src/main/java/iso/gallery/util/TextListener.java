package iso.gallery.util;

/**
 * Reports the edited text along with the text size in effect.
 */
public interface TextListener {
    public void onTextChanged(String newText, int currentTextSize);
}
