package iso.gallery.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

/**
 * Files of the photos that the editor saves.
 */
public class StorageUtils {

    /**
     * A new file in the public Pictures folder, named by the time, for a saved image.
     */
    public static File getImageFile() {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        return new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Asks the media store to scan the new file, so that it lists the image.
     */
    public static void notifyNewImage(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }
}
