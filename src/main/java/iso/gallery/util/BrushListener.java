/*
 * Callback for brush setting changes: color, opacity and size, each reported as an int.
 */
package iso.gallery.util;

public interface BrushListener {
    public void onColorChanged(int colorCode);
    public void onOpacityChanged(int opacity);
    public void onBrushSizeChanged(int brushSize);
}
