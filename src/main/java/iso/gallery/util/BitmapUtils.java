/*
 * Decodes a Bitmap from a drawable resource id or a file path with BitmapFactory's default
 * options. BitmapFactory returns null when it cannot decode the source.
 */
package iso.gallery.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap getBitmap(int drawableRes, Resources resources) {
        return BitmapFactory.decodeResource(resources, drawableRes);
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
