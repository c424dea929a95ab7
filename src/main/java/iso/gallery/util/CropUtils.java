/*
 * Opens the uCrop screen for an image and writes the cropped result as a JPEG at quality 100 to
 * the activity's cache directory. The file is named with a random UUID, so repeated crops never
 * overwrite each other. The result returns to the activity under the given requestCode.
 */
package iso.gallery.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import iso.gallery.R;

import java.io.File;
import java.util.UUID;

public class CropUtils {
    public static void cropImage(Uri sourceUri, Activity activity, int requestCode) {
        String fileName = UUID.randomUUID().toString() + ".jpg";

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(new File(activity.getCacheDir(), fileName)));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.black));
        options.setToolbarTitle("Crop photo");
        uCrop.withOptions(options);
        uCrop.start(activity, requestCode);
    }
}
