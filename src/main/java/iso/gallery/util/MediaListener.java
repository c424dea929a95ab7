/*
 * Callback that receives the MediaTypeAction a media menu entry triggered.
 */
package iso.gallery.util;

public interface MediaListener {
    public void onMenuClickListener(MediaTypeAction action);
}
